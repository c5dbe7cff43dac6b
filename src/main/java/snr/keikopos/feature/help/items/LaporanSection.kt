/*
 * Builds the reports help section as data: one HelpSection of nine HelpItem entries, each with a
 * title, a short summary, ordered step strings, and optional tips and related titles. No item here
 * passes warnings, and Diskon Override is the only one without tips, so those arguments fall back
 * on HelpItem's defaults. Related strings point to other entries by title. For example, Rekap
 * Kasir matches an item in this list, and Tutup Buku matches one built by akuntansiSection. The
 * order of the list is the order the entries are stored in.
 */
package snr.keikopos.feature.help.items

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Assessment
import snr.keikopos.feature.help.HelpItem
import snr.keikopos.feature.help.HelpSection
import snr.keikopos.theme.orangeMaterial

/**
 * Each call returns a new HelpSection built only from literal values and colored with
 * orangeMaterial. Some tips state formulas as text for users, and nothing here computes them. By
 * the PPN tip, a DPP of 100,000 gives a PPN of 11,000. By the Nilai Stock tip, 10 units at an HPP
 * of 5,000 give a stock value of 50,000. The export formats listed under Laporan Penjualan, HTML
 * and EXCEL, are likewise only words inside a step string. The same holds for the Current, MTD and
 * YTD modes named under Laporan Keuangan.
 */
fun laporanSection(): HelpSection = HelpSection(
    title = "Laporan", icon = Icons.Default.Assessment, color = orangeMaterial,
    description = "Semua laporan bisnis dan keuangan.",
    items = listOf(
        HelpItem("Laporan Penjualan", "Ringkasan dan detail penjualan.",
            listOf("Buka Laporan > Penjualan.", "Pilih jenis: Sales Summary / Group By Nota / Group By Customer / Top Sales / dll.", "Atur filter: Periode, Customer, Barang, User.", "Klik 'TAMPILKAN'.", "Export: HTML / EXCEL."),
            tips = listOf("Sales Summary = ringkasan per kategori.", "Group By Nota = per nomor nota.", "Top Sales = produk terlaris."),
            related = listOf("Penjualan", "Rekap Kasir"),
        ),
        HelpItem("Laporan Pembelian", "Laporan pembelian dari supplier.",
            listOf("Buka Laporan > Pembelian.", "Pilih: By Nota / By Supplier / By Barang / Group By Nota.", "Atur filter: Periode, Supplier.", "Klik 'TAMPILKAN'."),
            tips = listOf("Biaya Perolehan sudah termasuk."),
            related = listOf("Pembelian"),
        ),
        HelpItem("Laporan Stok", "Informasi stok barang.",
            listOf("Buka Laporan > Stock.", "Pilih: Stock / Nilai Stock / Mutasi / Kartu Stock / Opname / dll.", "Atur filter: Lokasi, Jenis, Barang.", "Klik 'TAMPILKAN'."),
            tips = listOf("Nilai Stock = stok x HPP.", "Kartu Stock = running balance."),
            related = listOf("Stock Opname", "Transfer Stock"),
        ),
        HelpItem("Laporan Keuangan", "Neraca, Laba Rugi, Buku Besar.",
            listOf("Buka Laporan > Akuntansi.", "Pilih: Neraca Skontro/Staffel/Mutasi / Laba Rugi / Buku Besar.", "Atur periode + mode (Current/MTD/YTD).", "Klik 'TAMPILKAN'."),
            tips = listOf("Neraca Skontro = Landscape (Aktiva kiri, Passiva kanan).", "Neraca Staffel = Portrait (vertical).", "Compare mode = bandingkan periode."),
            related = listOf("CoA", "Jurnal", "Tutup Buku"),
        ),
        HelpItem("Rekap Kasir", "Laporan harian per kasir.",
            listOf("Buka Laporan > Rekap Kasir.", "Pilih tanggal + kasir.", "Klik 'TAMPILKAN'."),
            tips = listOf("Monitoring kinerja kasir harian."),
            related = listOf("Penjualan"),
        ),
        HelpItem("PPN Report", "Laporan PPN Keluaran dan Masukan.",
            listOf("Buka Laporan > PPN.", "Pilih periode.", "Pilih: PPN Keluaran / PPN Masukan.", "Klik 'TAMPILKAN'."),
            tips = listOf("PPN = 11% dari DPP."),
            related = listOf("Penjualan", "Pembelian"),
        ),
        HelpItem("Void Log", "Log transaksi yang di-void.",
            listOf("Buka Laporan > Void Log.", "Pilih periode.", "Lihat daftar: tanggal, user, alasan, jumlah."),
            tips = listOf("Audit trail. Tidak bisa dihapus."),
            related = listOf("Penjualan"),
        ),
        HelpItem("Hitung Kas", "Menghitung uang tunai di kasir.",
            listOf("Buka Laporan > Hitung Kas.", "Isi jumlah per pecahan.", "Sistem hitung total.", "Bandingkan dengan penjualan hari ini.", "Cetak hasil."),
            tips = listOf("Lakukan di akhir hari."),
            related = listOf("Penjualan", "Rekap Kasir"),
        ),
        HelpItem("Diskon Override", "Override diskon per customer/barang.",
            listOf("Buka Laporan > Diskon Override.", "Pilih customer/barang.", "Atur diskon khusus.", "Simpan."),
            related = listOf("Customer", "Barang"),
        ),
    )
)
