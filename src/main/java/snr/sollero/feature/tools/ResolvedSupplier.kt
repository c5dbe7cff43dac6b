/*
 * Holds a supplier kode and nama, a required isNew flag, and optional matchedBy text.
 */
package snr.sollero.feature.tools

data class ResolvedSupplier(
    val kode: String,
    val nama: String,
    val isNew: Boolean,
    val matchedBy: String = ""
)
