package snr.keikopos.feature.tools

import snr.keikopos.db.RepositoryHelper
import snr.keikopos.shared.repository.AppErrorLog
import kotlin.coroutines.cancellation.CancellationException

/**
 * Mengirim log error ke server lewat switcher repositori, lalu menandai
 * entri yang siap kirim sebagai terkirim.
 * Return jumlah entri yang ditandai; 0 bila kosong, gagal kirim, atau error.
 */
suspend fun tandaiErrorTerkirim(): Int = try {
    val siap = AppErrorLog.siapKirim()
    val badan = AppErrorLog.badanUntukKirim()
    if (badan.isBlank()) 0
    else if (!RepositoryHelper.switcher.kirimLogDiagnostik(badan)) 0
    else {
        // Ready entries read before the body was built are marked by their
        // fingerprints after a successful send.
        val fp = siap.map { it.fingerprint }
        AppErrorLog.tandaiTerkirim(fp)
        fp.size
    }
} catch (e: CancellationException) {
    throw e
} catch (_: Throwable) {
    // Any other Throwable yields 0 rather than propagating.
    0
}
