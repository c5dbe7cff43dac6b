package snr.keikopos.feature.help.items

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountTree
import snr.keikopos.feature.help.HelpItem
import snr.keikopos.feature.help.HelpSection
import snr.keikopos.theme.neonAqua

/**
 * Alur kerja antar modul: urutan layar yang dilalui satu kegiatan dari master sampai laporan.
 * Isi [HelpItem.related] memakai judul item di bagian lain, supaya bisa dibuka dari sini. Judul
 * item di sini sengaja tidak memuat nama layar (HelpData mencocokkan keyword tombol bantuan ke
 * judul item per bagian, dan bagian ini datang sebelum Transaksi).
 */
fun workflowSection(): HelpSection = HelpSection(
    title = "Alur Kerja", icon = Icons.Default.AccountTree, color = neonAqua,
    description = "Urutan kerja antar modul: dari data master, transaksi, sampai laporan.",
    items = listOf(
        HelpItem("Alur Barang Masuk", "Dari supplier sampai hutang lunas.",
            listOf("Master: isi Supplier dan Barang.", "Transaksi > Pembelian: stok bertambah, HPP dihitung ulang.", "Ongkir/biaya lain: Biaya Perolehan, masuk ke HPP.", "Tempo: bayar lewat Pembayaran Hutang.", "Barang rusak/salah: Retur Pembelian.", "Cek di Laporan Pembelian dan Laporan Stok."),
            related = listOf("Pembelian", "Biaya Perolehan", "Pembayaran Hutang", "Retur Pembelian", "Laporan Pembelian"),
        ),
        HelpItem("Alur Barang Keluar", "Dari kasir sampai piutang diterima.",
            listOf("Master: isi Customer (atau pakai UMUM) dan harga di Barang.", "Transaksi > Penjualan: stok berkurang, jurnal terbentuk.", "Bon/kredit: terima lewat Penerimaan Piutang.", "Barang kembali: Retur Penjualan.", "Cek di Laporan Penjualan dan Rekap Kasir."),
            related = listOf("Penjualan (POS / Kasir)", "Penerimaan Piutang", "Retur Penjualan", "Laporan Penjualan", "Rekap Kasir"),
        ),
        HelpItem("Alur Uang Harian", "Uang di luar jual-beli dan tutup kasir.",
            listOf("Uang masuk lain: Kas Masuk.", "Uang keluar lain: Kas Keluar atau Biaya Operasional.", "Tutup kasir: Hitung Kas, lalu cocokkan dengan Rekap Kasir."),
            related = listOf("Kas Masuk", "Kas Keluar", "Biaya Operasional", "Hitung Kas", "Rekap Kasir"),
        ),
        HelpItem("Alur Akhir Periode", "Menutup bulan atau tahun buku.",
            listOf("Proses Jurnal untuk transaksi periode ini.", "Cek Jurnal dan Cross-Check sampai tidak ada selisih.", "Stock Opname bila stok fisik berbeda.", "Lihat Laporan Keuangan.", "Tutup Buku, lalu Jurnal Penutup di akhir tahun."),
            warnings = listOf("Periode yang sudah ditutup tidak bisa diubah."),
            related = listOf("Proses Jurnal", "Cek Jurnal", "Stock Opname", "Laporan Keuangan", "Tutup Buku"),
        ),
    )
)
