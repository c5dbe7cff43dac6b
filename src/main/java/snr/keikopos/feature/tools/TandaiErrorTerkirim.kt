package snr.keikopos.feature.tools

import snr.keikopos.db.RepositoryHelper
import snr.keikopos.shared.repository.AppErrorLog

/**
 * Mengirim log error ke server lewat switcher repositori, lalu menandai
 * entri yang siap kirim sebagai terkirim.
 * Return jumlah entri yang ditandai; 0 bila kosong, gagal kirim, atau error.
 */
suspend fun tandaiErrorTerkirim(): Int = try {
    val badan = AppErrorLog.badanUntukKirim()
    if (badan.isBlank()) 0
    else if (!RepositoryHelper.switcher.kirimLogDiagnostik(badan)) 0
    else {
        // Ready entries are read again only after a successful send, then marked by their
        // fingerprints.
        val siap = AppErrorLog.siapKirim()
        val fp = siap.map { it.fingerprint }
        AppErrorLog.tandaiTerkirim(fp)
        fp.size
    }
} catch (_: Throwable) {
    // Any Throwable, including cancellation, yields 0 rather than propagating.
    0
}
