package snr.keikopos.monitor

// Baca status terpasang ulang (lewat PintasanMonitor)
internal suspend fun pintasanTerpasangRecheck(): Boolean =
    try { PintasanMonitor.terpasang() } catch (_: Throwable) { false }
