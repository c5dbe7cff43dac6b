/*
 * Tells the user through the given snackbar host that a save succeeded.
 */
package snr.keikopos.feature.master

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

private suspend fun showSaveSnackbar(
    snackbarHostState: SnackbarHostState,
    isEditDelegate: MutableState<Boolean>
) {
    // A true edit flag reports an update, and false reports a newly saved record.
    val message =
        if (isEditDelegate.value) "Data berhasil diupdate" else "Data berhasil disimpan"
    snackbarHostState.showSnackbar(message)
}
