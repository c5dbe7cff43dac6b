/*
 * Sets toastLevel to Warning, then shows a fixed snackbar message; the call suspends until that
 * snackbar is dismissed or times out.
 */
package snr.keikopos.feature.produksi

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import snr.keikopos.global.ToastLevel

suspend fun planKodeEmptyWarning(
    snackbarHostState: SnackbarHostState,
    toastLevel: MutableState<ToastLevel>
) {
    toastLevel.value = ToastLevel.Warning
    snackbarHostState.showSnackbar("Kode produk belum diisi")
}
