/*
 * Shows one of two fixed snackbar texts, chosen by the edit flag.
 */
package snr.keikopos.feature.master

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

private suspend fun showSaveMessage(snackbarHostState: SnackbarHostState, isEdit: MutableState<Boolean>) {
    // The flag is read once at call time, and true picks the update text.
    val msg = if (isEdit.value) {
        "Data berhasil diupdate"
    } else {
        "Data berhasil disimpan"
    }

    snackbarHostState.showSnackbar(msg)
}
