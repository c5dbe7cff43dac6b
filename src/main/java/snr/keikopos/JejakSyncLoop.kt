package snr.keikopos

import kotlinx.coroutines.delay
import snr.keikopos.services.JejakSync

/** Simpan jejak sinkronisasi bila berubah, diulang setiap 30 detik. */
internal suspend fun jejakSyncLoop() {
    // Runs until the calling coroutine is cancelled; delay is the cancellation point.
    while (true) {
        JejakSync.simpanBilaBerubah()
        delay(30_000)
    }
}
