package snr.keikopos.monitor

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.channels.Channel
import snr.keikopos.server.monitor.PeristiwaMonitor

/**
 * Pekerja penulis: menunggu gerbang DB, lalu menulis setiap peristiwa dari
 * antrean ke [MonitorLogDb].
 */
internal suspend fun catatPeristiwaDariAntrean(
    antreanBaru: Channel<PeristiwaMonitor>,
    gerbang: CompletableDeferred<Unit>,
) {
    // Kegagalan saat menunggu gerbang diabaikan; penulisan tetap dimulai.
    runCatching { gerbang.await() }

    // This loop ends only when the channel is closed; until then it suspends waiting for new
    // events.
    for (peristiwa in antreanBaru) {
        // A failed write drops just that event and is printed, so one bad event never stops the
        // writer.
        runCatching { MonitorLogDb.tambah(peristiwa) }
            .onFailure { e ->
                println("[MonitorRecorder] gagal menulis log: ${e::class.simpleName}: ${e.message}")
            }
    }
}
