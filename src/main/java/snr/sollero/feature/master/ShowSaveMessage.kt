/*
 * Shows a save-confirmation snackbar, using the update wording when the edit state is true and the
 * saved wording otherwise.
 */
package snr.sollero.feature.master

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

private suspend fun showSaveMessage(snackbarHostState: SnackbarHostState, isEditState: MutableState<Boolean>) {
    val msg = if (isEditState.value) "Data berhasil diupdate" else "Data berhasil disimpan"
    snackbarHostState.showSnackbar(msg)
}
