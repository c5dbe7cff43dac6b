package snr.keikopos.feature.tools

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import io.ktor.client.HttpClient
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.data.SessionManager
import snr.keikopos.global.ToastLevel
import snr.keikopos.services.DatabaseTransferService

/**
 * Pintu masuk unduh database. Cek pending dulu:
 *  - aman diganti → langsung unduh.
 *  - selain itu → simpan jumlah pending dan buka bottom sheet.
 */
private suspend fun cekPendingUnduh(
    sessionManager: SessionManager,
    scope: CoroutineScope,
    toastLevel: MutableState<ToastLevel>,
    snackbarHostState: SnackbarHostState,
    sibuk: MutableState<Boolean>,
    httpClient: HttpClient,
    pendingSebelumUnduh: MutableState<Int>,
    showUnduhSheet: MutableState<Boolean>,
) {
    // The pending check happens before any download, so pending data is never replaced without the
    // sheet being shown.
    val info = DatabaseTransferService.periksaPending()
    if (info.amanDiganti) {
        // Aman diganti → unduh tanpa sheet.
        jalankanUnduhDb(sessionManager, scope, toastLevel, snackbarHostState, sibuk, httpClient)
    } else {
        // The count is stored before the sheet opens, so the sheet can show it when it first
        // appears.
        pendingSebelumUnduh.value = info.jumlahPending
        showUnduhSheet.value = true
    }
}
