package snr.keikopos.feature.master

import androidx.compose.material3.SnackbarHostState
import snr.keikopos.global.ToastLevel

internal suspend fun showMissingNomorToast(
    snackbarHostState: SnackbarHostState,
    setToastLevel: (ToastLevel?) -> Unit,
) {
    snackbarHostState.showSnackbar("Nomor meja harus diisi")
    // showSnackbar suspends until the snackbar is dismissed, so the level is set only after that.
    setToastLevel(ToastLevel.Danger)
}
