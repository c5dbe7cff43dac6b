/*
 * Builds the accounting help section as plain data: one HelpSection holding seven HelpItem
 * entries. Each entry has a title, a one-line summary, a list of step strings, and optional tips,
 * warnings and related titles. Nothing here is computed, and entries are stored in the order they
 * are listed. Items that leave out tips or warnings, such as Tutup Buku and Jurnal Penutup, fall
 * back on HelpItem's default values for those arguments. Related entries are plain title strings:
 * some name items in this same list, and Laporan Keuangan names an entry built by laporanSection.
 */
package snr.keikopos.feature.help.items

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalance
import snr.keikopos.feature.help.HelpItem
import snr.keikopos.feature.help.HelpSection
import snr.keikopos.theme.errorSoft

/**
 * Each call builds a new HelpSection with new lists, so callers never share one instance, and the
 * section uses the errorSoft color. In Jurnal Otomatis, the sub-steps under the first step differ
 * from it only by two leading spaces inside the strings. That spacing is the only nesting this
 * data carries. Tutup Buku is the only item in this section that passes warnings.
 */
fun akuntansiSection(): HelpSection = HelpSection(
    title = "Akuntansi", icon = Icons.Default.AccountBalance, color = errorSoft,
    description = "Pencatatan akuntansi: CoA, Jurnal, dan laporan keuangan.",
    items = listOf(
        HelpItem("Jurnal Otomatis", "Semua transaksi otomatis menghasilkan jurnal (double-entry).",
            listOf(
                "Jurnal terbentuk otomatis saat:",
                "  Penjualan tunai: Debit Kas, Kredit Penjualan + HPP.",
                "  Penjualan piutang: Debit Piutang, Kredit Penjualan + HPP.",
                "  Pembelian tunai: Debit Persediaan, Kredit Kas.",
                "  Pembelian hutang: Debit Persediaan, Kredit Hutang.",
                "  Retur: reversal jurnal asal.",
                "  Stock Opname: Debit/Kredit Persediaan selisih.",
                "  Biaya Perolehan: masuk Persediaan.",
            ),
            tips = listOf("Lihat: Akuntansi > Jurnal List.", "Manual: Akuntansi > Jurnal Umum.", "Batch: Akuntansi > Proses Jurnal."),
            related = listOf("Jurnal Umum", "Proses Jurnal", "Connected Account"),
        ),
        HelpItem("Jurnal Umum", "Input jurnal manual.",
            listOf("Buka Akuntansi > Jurnal Umum.", "Isi tanggal.", "Tambah baris: Akun Debit/Kredit + Jumlah.", "Pastikan Debit = Kredit.", "Isi keterangan, simpan."),
            tips = listOf("Untuk penyesuaian akhir periode."),
            related = listOf("Jurnal Otomatis", "Proses Jurnal"),
        ),
        HelpItem("Proses Jurnal", "Jurnal batch dari transaksi.",
            listOf("Buka Akuntansi > Proses Jurnal.", "Pilih periode + jenis transaksi.", "Klik 'Proses'.", "Review, simpan."),
            tips = listOf("Jalankan di akhir hari/periode."),
            related = listOf("Jurnal Umum"),
        ),
        HelpItem("Tutup Buku", "Tutup periode akuntansi.",
            listOf("Buka Tools > Tutup Buku.", "Pilih periode.", "Review saldo akun.", "Klik 'Tutup Buku'.", "Periode terkunci."),
            warnings = listOf("Setelah ditutup, TIDAK BISA diubah.", "Pastikan semua transaksi lengkap."),
            related = listOf("Jurnal Penutup", "Laporan Keuangan"),
        ),
        HelpItem("Jurnal Penutup", "Jurnal penutup akhir tahun.",
            listOf("Buka Tools > Jurnal Penutup.", "Pilih tahun.", "Review jurnal otomatis.", "Simpan."),
            related = listOf("Tutup Buku"),
        ),
        HelpItem("Cek Jurnal", "Diagnosa jurnal tidak balance.",
            listOf("Buka Tools > Cek Jurnal.", "Klik 'Cek Sekarang'.", "Review hasil.", "Perbaiki jika ada masalah."),
            tips = listOf("Jalankan berkala."),
            related = listOf("Jurnal Umum"),
        ),
        HelpItem("Cross-Check", "Cek kesesuaian laporan vs system.",
            listOf("Buka Tools > Cross-Check.", "Pilih periode.", "Klik 'Cek Sekarang'.", "Review selisih."),
            tips = listOf("Selisih = data tidak sinkron."),
            related = listOf("Laporan Keuangan"),
        ),
    )
)
