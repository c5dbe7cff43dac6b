/*
 * Holds one jenis preview entry, in which only kode can be reassigned after construction.
 */
package snr.keikopos.feature.tools

data class JenisPreviewItem(
    val nama: String,
    var kode: String,
    val isNew: Boolean = true,
    val existingKode: String? = null
)
