package snr.keikopos.feature.transaksi.returjual

import androidx.compose.runtime.Composable
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.feature.shared.BarisRiwayatRetur
import snr.keikopos.feature.shared.LayarRetur
import snr.keikopos.global.ToastLevel
import snr.keikopos.hardware.NotaReturJualPrinter
import snr.keikopos.models.toModel

/** Retur Jual: barang customer kembali dari nota penjualannya; stok masuk lagi, piutang atau kas dikembalikan. */
@Composable
fun ReturJualScreen(onBack: () -> Unit) {
    val switcher = LocalRepositorySwitcher.current
    val sesi = SessionManager.getInstance()
    val repo = switcher.returJualRepository
    LayarRetur(
        judul = "Retur Jual",
        labelNota = "No. Nota Jual",
        labelPihak = "Customer",
        muatNota = { muatNotaJualAsal(switcher, it) },
        simpan = { faktur, baris, qty, metode ->
            val hasil = simpanReturJual(switcher, faktur, baris, qty, metode, sesi.lokasi, sesi.userId)
            val head = hasil.head ?: return@LayarRetur hasil.pesan.orEmpty() to ToastLevel.Warning
            val cetak = runCatching { NotaReturJualPrinter().print(head, repo.getDetails(head.noTrx)) }
            "Retur ${head.noTrx} berhasil disimpan" + (cetak.exceptionOrNull()?.let { " (nota tidak dicetak: ${it.message})" } ?: "") to ToastLevel.Success
        },
        riwayat = { terhapus ->
            repo.getPagedHistory("", 1, 500, "2000-01-01", "9999-12-31", terhapus).items.map {
                BarisRiwayatRetur(it.noTrx, it.tanggal, it.namaCustomer ?: it.customer, it.noFakturPotong, it.nominal ?: 0.0, it.metodeBayar, it.isDeleted)
            }
        },
        hapus = { repo.deleteTransaction(it) },
        pulihkan = { repo.undeleteTransaction(it) },
        cetak = { noTrx ->
            val head = DatabaseHelper.database.returJualDao().selectHeadByNoTrx(noTrx)?.toModel() ?: error("Retur $noTrx tidak ditemukan")
            NotaReturJualPrinter().print(head, repo.getDetails(noTrx))
            "Nota Retur $noTrx dikirim ke printer"
        },
        onBack = onBack,
    )
}
