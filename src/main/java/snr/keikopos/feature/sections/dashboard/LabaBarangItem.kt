/*
 * Holds an item's code and name with its qty, hpp, discount, total and laba amounts.
 */
package snr.keikopos.feature.sections.dashboard

data class LabaBarangItem(
    val kode: String,
    val nama: String,
    val qty: Double,
    val hpp: Double,
    val discount: Double,
    val total: Double,
    val laba: Double
)
