/*
 * Shows a success snackbar, with text chosen by the edit flag.
 */
package snr.sollero.feature.produksi

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

private suspend fun showSaveRekananSuccess(snackbarHostState: SnackbarHostState, isEditDelegate: MutableState<Boolean>) {
    // The flag's value is read at call time, so it must be set before this runs: true gives the
    // update message, false the save message.
    snackbarHostState.showSnackbar(
        if (isEditDelegate.value) "Data berhasil diupdate" else "Data berhasil disimpan"
    )
}
