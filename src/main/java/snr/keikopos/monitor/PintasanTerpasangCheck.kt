package snr.keikopos.monitor

// Apakah pintasan terpasang; false jika pemeriksaan gagal
suspend fun pintasanTerpasangCheck(): Boolean =
    try { PintasanMonitor.terpasang() } catch (_: Throwable) { false }
