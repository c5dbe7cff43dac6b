/*
 * Pairs a supplier kode and nama with an isNew flag that defaults to true.
 */
package snr.keikopos.feature.tools

data class SupplierPreviewItem(
    val kode: String,
    val nama: String,
    val isNew: Boolean = true
)
