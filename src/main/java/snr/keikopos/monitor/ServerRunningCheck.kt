package snr.keikopos.monitor

import snr.keikopos.services.ServerManager

// Cek apakah ada server lain yang melayani port 8080; false jika pemeriksaan gagal
suspend fun serverRunningCheck(): Boolean =
    try { ServerManager.adaServerLainMelayani8080() } catch (_: Throwable) { false }
