package snr.keikopos.feature.transaksi.returjual

import snr.keikopos.feature.shared.toFakturPilihan
import snr.keikopos.shared.repository.AppErrorLog

/**
 * Loads invoices for the return screen; with potongNota only the customer's unpaid receivables are
 * listed, otherwise every customer note is loaded.
 */
internal suspend fun ReturJualViewModel.muatFakturBelumLunasBody(
    potongNota: Boolean,
    kode: String
) {
    try {
        val fakturList = if (potongNota) {
            localPiutangRepository.getUnpaidInvoices(kode)
                .map { piutang ->
                    piutang.toFakturPilihan()
                }
        } else {
            muatSemuaNotaCustomer(kode)
        }
        // List and loading flag are set in one copy so the screen never shows a finished load with
        // the old list.
        state = state.copy(fakturBelumLunas = fakturList, isLoadingFaktur = false)
    } catch (e: Exception) {
        // On failure the current list stays and only the loading flag clears; the error also goes
        // to AppErrorLog.
        println("Error memuat faktur belum lunas: ${e.message}")
        // Senarai sedia ada dikekalkan; hanya status memuat dimatikan
        state = state.copy(isLoadingFaktur = false)
        AppErrorLog.lapor(
            modul = "UI",
            operasi = "muatFakturBelumLunas",
            error = "Error memuat faktur belum lunas: ${e.message}",
            exceptionClass = e::class.simpleName
        )
    }
}
