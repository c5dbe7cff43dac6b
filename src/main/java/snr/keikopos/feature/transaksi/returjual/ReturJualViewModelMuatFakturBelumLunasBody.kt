/*
 * Fills the unpaid-invoice list for customer kode, from local receivables mapped to FakturPilihan
 * when potongNota is set or from all customer notes otherwise, and always clears memuatFaktur; on
 * error the old list stays and the failure is printed and reported.
 */
package snr.keikopos.feature.transaksi.returjual

import snr.keikopos.feature.shared.toFakturPilihan
import snr.keikopos.shared.repository.AppErrorLog

internal suspend fun ReturJualViewModel.muatFakturBelumLunasBody(
    potongNota: Boolean,
    kode: String
) {
    try {
        val fakturList = if (potongNota) {
            localPiutangRepository.fakturBelumLunas(kode)
                .map { piutang ->
                    piutang.toFakturPilihan()
                }
        } else {
            muatSemuaNotaCustomer(kode)
        }
        // The list and the loading flag change in one state replacement.
        state = state.copy(listFakturBelumLunas = fakturList, memuatFaktur = false)
    } catch (e: Exception) {
        println("Error memuat faktur belum lunas: ${e.message}")
        // Senarai sedia ada dikekalkan; hanya status memuat dimatikan
        state = state.copy(memuatFaktur = false)
        AppErrorLog.lapor(
            layer = "UI",
            fungsi = "muatFakturBelumLunas",
            pesan = "Error memuat faktur belum lunas: ${e.message}",
            kategori = e::class.simpleName
        )
    }
}
