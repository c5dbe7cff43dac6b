/*
 * Holds a name, whether it is new, and an optional existing id.
 */
package snr.keikopos.feature.tools

data class CustomerTypePreviewItem(
    val nama: String,
    val isNew: Boolean = true,
    val existingId: String? = null
)
