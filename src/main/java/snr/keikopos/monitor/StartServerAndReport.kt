/*
 * Starts the server on the IO dispatcher, then sets pesan from its live status.
 */
package snr.keikopos.monitor

import androidx.compose.runtime.MutableState

suspend fun startServerAndReport(pesan: MutableState<String>) {
    jalankanServerAction()
    // Status is read only after jalankanServerAction returns.
    pesan.value = if (MonitorWindowManager.serverHidup()) "Server dijalankan" else "Server gagal dijalankan"
}
