package snr.keikopos.monitor

import snr.keikopos.server.monitor.PeristiwaMonitor

// Muat log terbaru dari DB; daftar kosong jika gagal
suspend fun recentMonitorLogLoader(): List<PeristiwaMonitor> =
    try { MonitorLogDb.recent(1000) } catch (_: Throwable) { emptyList() }
