/*
 * Builds a sales-order document from an order header and its stored detail rows, sends it to the
 * printer, and reports the result in a snackbar. A print failure and an exception while preparing
 * each end in a snackbar message and are also printed to standard output.
 */
package snr.keikopos.feature.transaksi.penjualan.ui

import androidx.compose.material3.SnackbarHostState
import snr.keikopos.data.SessionManager
import snr.keikopos.db.dao.pelangganDokumen
import snr.keikopos.db.dao.petaBeratSatuan
import snr.keikopos.db.entities.JualOrderHeadEntity
import snr.keikopos.feature.transaksi.penjualan.cetakSuratPesanan
import snr.keikopos.feature.transaksi.penjualan.toSuratPesananData
import snr.keikopos.feature.transaksi.penjualan.tipePpnAktif
import snr.keikopos.models.toCartModel
import snr.keikopos.shared.repository.JualOrderRepository

/**
 * Cetak Surat Pesanan dari SO: kasir diambil dari sesi, data pelanggan dari [pelangganDokumen],
 * dan berat per satuan dari [petaBeratSatuan]. Hasil cetak dilaporkan lewat snackbar.
 */
internal suspend fun printSalesOrder(
    salesOrderRepository: JualOrderRepository,
    header: JualOrderHeadEntity,
    sessionManager: SessionManager,
    delivered: Boolean,
    snackbarHostState: SnackbarHostState,
) {
    try {
        val details = salesOrderRepository.getDetails(header.noOrder)
        // Each detail row becomes a cart line stamped with the header's order number and date.
        val cart = details.map { it.toCartModel(header.noOrder, header.tanggal) }
        val beratByUkuran = petaBeratSatuan()
        val pelanggan = pelangganDokumen(header.customer)
        // The title gains a delivered marker when delivered is true, and the cashier name comes
        // from the current session.
        val suratPesanan = header.toSuratPesananData(
            items = cart,
            judul = if (delivered) "SURAT PESANAN (TERKIRIM)" else "SURAT PESANAN",
            beratByUkuran = beratByUkuran,
            pelanggan = pelanggan,
            kasir = sessionManager.userName,
            tipePpn = tipePpnAktif(),
        )
        // fold turns the Result into one snackbar: a confirmation naming the order number, or the
        // failure's message, with a fixed fallback text when that message is null.
        cetakSuratPesanan(suratPesanan).fold(
            onSuccess = {
                snackbarHostState.showSnackbar("Surat Pesanan ${header.noOrder} dikirim ke printer")
            },
            onFailure = {
                println("[SalesOrder] Gagal mencetak: ${it.message}")
                snackbarHostState.showSnackbar(it.message ?: "Gagal mencetak Surat Pesanan")
            },
        )
    } catch (e: Exception) {
        // Exceptions thrown while fetching, mapping or building the document land here.
        println("[SalesOrder] Gagal menyiapkan cetakan: ${e.message}")
        snackbarHostState.showSnackbar("Gagal menyiapkan cetakan: ${e.message}")
    }
}
