/*
 * Builds the tax report package for the dari–sampai period and opens it as an Excel file,
 * publishing progress to progresPajak for the UI. Company data and the tax profile come from the
 * session. muatPaketPajak loads the data and reports each stage, and the workbook is written on
 * the IO dispatcher. Failures are logged, not rethrown.
 */
package snr.keikopos.feature.sections

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import snr.keikopos.data.SessionManager
import snr.keikopos.feature.laporan.generator.formatReportNumber
import snr.keikopos.feature.laporan.pajak.JenisSpt
import snr.keikopos.feature.laporan.pajak.MasaPajak
import snr.keikopos.feature.laporan.pajak.ProfilPajak
import snr.keikopos.feature.laporan.pajak.ProgresPajak
import snr.keikopos.feature.laporan.pajak.masaPajak
import snr.keikopos.feature.laporan.pajak.muatPaketPajak
import snr.keikopos.feature.laporan.tempDir
import snr.keikopos.models.PerusahaanModel
import snr.keikopos.services.FileDownloader
import snr.keikopos.shared.repository.AppErrorLog
import snr.keikopos.shared.repository.RepositorySwitcher

internal suspend fun laporanPaketPajak(
    repositorySwitcher: RepositorySwitcher,
    sessionManager: SessionManager,
    fileName: String,
    fileDownloader: FileDownloader,
    progresPajak: MutableState<ProgresPajak?>,
    dari: MutableState<String>,
    sampai: MutableState<String>,
    profilPajak: MutableState<ProfilPajak>,
    selectedReport: MutableState<String>,
) {
    try {
        // Progress is set first so the UI shows that work has started before any stage count is
        // known.
        progresPajak.value = ProgresPajak("Menyiapkan…", 0, 0)
        val perusahaan = sessionManager.currentPerusahaan?.let {
            PerusahaanModel(
                id = it.id, naPer = it.naPer, npwp = it.npwp, alamat = it.alamat, tlp = it.tlp,
                pkp = it.pkp, ppnVal = it.ppnVal,
            )
        }
        // The return is TAHUNAN only when masaPajak judges the period annual, and isPkp is false
        // when no company is in session.
        val profil = profilPajak.value.let {
            it.copy(
                jenis = if (masaPajak(dari.value, sampai.value) == MasaPajak.TAHUNAN)
                    JenisSpt.TAHUNAN else JenisSpt.MASA,
                isPkp = sessionManager.currentPerusahaan?.pkp == 1,
            )
        }
        val paket = muatPaketPajak(
            repositorySwitcher, dari.value, sampai.value, perusahaan, ::formatReportNumber,
            dari.value, profil,
        ) { tahap, total, label -> progresPajak.value = ProgresPajak(label, tahap, total) }
        val path = "$tempDir/$fileName.xlsx"
        withContext(Dispatchers.IO) { tulisPaketExcel(paket, path) }
        fileDownloader.openLocalFile(path)
    } catch (e: Exception) {
        AppErrorLog.lapor("LAPORAN", selectedReport.value, "gagal membuat paket pajak: ${e.message}", e::class.simpleName)
    } finally {
        // This runs after success and failure alike, so the progress indicator is always cleared.
        progresPajak.value = null
    }
}
