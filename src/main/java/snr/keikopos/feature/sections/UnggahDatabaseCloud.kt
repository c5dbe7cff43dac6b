/*
 * Sets isUploading while the upload runs, and clears it in finally even if the upload throws. The
 * exception still reaches the caller.
 */
package snr.keikopos.feature.sections

import androidx.compose.runtime.MutableState

private suspend fun unggahDatabaseCloud(
    onUploadDatabase: suspend () -> Unit,
    isUploading: MutableState<Boolean>,
) {
    isUploading.value = true
    try {
        onUploadDatabase()
    } finally {
        isUploading.value = false
    }
}
