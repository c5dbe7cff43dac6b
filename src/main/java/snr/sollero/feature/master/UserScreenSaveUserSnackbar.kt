/*
 * Suspends while a snackbar reports the user as updated when isEdit is true, otherwise as saved.
 */
package snr.sollero.feature.master

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

private suspend fun userScreenSaveUserSnackbar(
    snackbarHostState: SnackbarHostState,
    isEdit: MutableState<Boolean>
) {
    snackbarHostState.showSnackbar(
        if (isEdit.value) "User berhasil diupdate" else "User berhasil disimpan"
    )
}
