/*
 * Posts a snackbar that shows the update text when isEdit is true and the save text otherwise. It
 * suspends until the snackbar is dismissed or times out.
 */
package snr.sollero.feature.master

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

private suspend fun showSaveResult(snackbarHostState: SnackbarHostState, isEdit: MutableState<Boolean>) {
    val message = if (isEdit.value) "Data berhasil diupdate" else "Data berhasil disimpan"
    snackbarHostState.showSnackbar(message)
}
