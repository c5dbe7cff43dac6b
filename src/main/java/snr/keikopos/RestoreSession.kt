package snr.keikopos

import snr.keikopos.services.SupportModeKlien

/**
 * Pulihkan sesi mode support.
 * Gagal pemulihan tidak menggagalkan app (cukup dilog).
 */
internal suspend fun restoreSession(): Result<Boolean> =
    runCatching { SupportModeKlien.pulihkanSesi() }.onFailure { println("[Support] pemulihan sesi gagal: ${it.message}") }
