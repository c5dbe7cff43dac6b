/*
 * Holds a new variant's name, plus an optional barcode and two optional values.
 */
package snr.keikopos.feature.shared

data class VarianBaruData(
    val nama: String,
    val barcode: String? = null,
    val nilai2: String? = null,
    val nilai3: String? = null,
)
