package snr.keikopos.feature.transaksi.returbeli

import androidx.compose.runtime.Composable
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.data.SessionManager
import snr.keikopos.feature.shared.BarisRiwayatRetur
import snr.keikopos.feature.shared.LayarRetur
import snr.keikopos.global.ToastLevel

/** Retur Beli: barang kembali ke supplier dari nota pembeliannya; stok keluar, hutang atau kas dikembalikan. */
@Composable
fun ReturBeliScreen(onBack: () -> Unit) {
    val switcher = LocalRepositorySwitcher.current
    val sesi = SessionManager.getInstance()
    val repo = switcher.returBeliRepository
    LayarRetur(
        judul = "Retur Beli",
        labelNota = "No. Nota Beli",
        labelPihak = "Supplier",
        muatNota = { muatNotaBeliAsal(switcher, it) },
        simpan = { faktur, baris, qty, metode ->
            val hasil = simpanReturBeli(switcher, faktur, baris, qty, metode, sesi.lokasi, sesi.userId)
            val head = hasil.head ?: return@LayarRetur hasil.pesan.orEmpty() to ToastLevel.Warning
            val cetak = runCatching { cetakNotaReturBeli(switcher, head.noTrx, sesi.userName) }
            "Retur ${head.noTrx} berhasil disimpan. " + (cetak.getOrNull() ?: "Nota tidak dicetak: ${cetak.exceptionOrNull()?.message}") to ToastLevel.Success
        },
        riwayat = { terhapus ->
            repo.getPagedHistory("", 1, 500, "2000-01-01", "9999-12-31", terhapus).items.map {
                BarisRiwayatRetur(it.noTrx, it.tanggal, it.namaSupplier ?: it.supplier, it.noFakturPotong, it.nominal ?: 0.0, it.metodeBayar, it.isDeleted)
            }
        },
        hapus = { repo.deleteTransaction(it) },
        pulihkan = { repo.undeleteTransaction(it) },
        cetak = { cetakNotaReturBeli(switcher, it, sesi.userName) },
        onBack = onBack,
    )
}
