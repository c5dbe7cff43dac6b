/*
 * Describes one planned product row, with quantity kept as text and an optional variant id.
 */
package snr.keikopos.feature.produksi

data class PlannedProduct(
    val kode: String = "",
    val nama: String = "",
    val varianId: String? = null,
    val varianLabel: String = "",
    val qty: String = "",
    val kodeBom: String = ""
)
