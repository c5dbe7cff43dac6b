package snr.keikopos.feature.master

import androidx.compose.material3.SnackbarHostState
import snr.keikopos.global.ToastLevel

internal suspend fun showMissingNomorToast(
    snackbarHostState: SnackbarHostState,
    setToastLevel: (ToastLevel?) -> Unit,
) {
    // showSnackbar suspends until the snackbar is dismissed, so the level is set before it.
    setToastLevel(ToastLevel.Danger)
    snackbarHostState.showSnackbar("Nomor meja harus diisi")
}
