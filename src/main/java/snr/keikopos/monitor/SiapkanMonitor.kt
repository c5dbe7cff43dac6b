package snr.keikopos.monitor

import snr.keikopos.server.monitor.MonitorServer
import snr.keikopos.services.ServerManager

/**
 * Urutan persiapan: DB dibuka, cincin disalin, lalu gerbang penulisan dibuka.
 */
internal suspend fun siapkanMonitor() {
    // Kegagalan membuka DB tidak menghentikan perekam.
    val dbSiap = runCatching { MonitorLogDb.buka() }.getOrDefault(false)

    // The ring is copied only when the DB opened; otherwise the reported count is zero.
    val disalin = if (dbSiap) {
        runCatching { MonitorLogDb.salinanCincin() }.getOrDefault(0)
    } else {
        println("[MonitorRecorder] DB log belum bisa dibuka (${MonitorLogDb.jalurBerkas()}) — perekam tetap jalan dan akan mencoba lagi")
        0
    }

    // Gerbang dibuka agar pekerja penulis mulai menulis ke DB.
    MonitorRecorder.gerbangDb?.complete(Unit)

    // The gate opens whether or not the DB is ready, so queued events are written even after a
    // failed open.
    MonitorServer.tandaiServerHidup(
        ServerManager.isRunning(),
        MonitorServer.statistik().port
    )
    MonitorServer.catatSistem(
        "Monitor aktif",
        buildString {
            append("Log lokal: ${MonitorLogDb.jalurBerkas()}")
            append(" · DB siap: ${if (dbSiap) "ya" else "belum"}")
            append(" · peristiwa cincin disalin: $disalin")
        }
    )
}
