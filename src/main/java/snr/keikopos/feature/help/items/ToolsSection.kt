package snr.keikopos.feature.help.items

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import snr.keikopos.feature.help.HelpItem
import snr.keikopos.feature.help.HelpSection
import snr.keikopos.theme.night800

/**
 * Builds a new HelpSection on every call. The terkaitScreen values here are display names, and
 * most match the judul of another item in this section ("Setting" is the exception). Renaming an
 * item's judul without updating those strings would break that match for anything that links by
 * name. Items pick the list that fits: langkah for ordered steps, catatan for notes and peringatan
 * for warnings. The Kelola Database item uses peringatan because a restore replaces all data. The
 * Salesoft and Tab Dokumen items describe desktop-only behaviour, which the text says outright,
 * since this list itself carries no platform flag.
 */
internal fun toolsSection() = HelpSection(
    judul = "Tools",
    deskripsi = "Pengaturan, sinkronisasi, dan utilitas.",
    icon = Icons.Default.Settings,
    accentColor = night800,
    items = listOf(
        HelpItem(
            judul = "Sinkronisasi Data",
            deskripsi = "Sinkron data lokal ↔ server.",
            langkah = listOf(
                "Buka Tools > Sync Data.",
                "Tunggu selesai.",
                "Cek status: centang = sinkron, seru = belum sync."
            ),
            catatan = listOf(
                "Stand Alone = tidak perlu sinkron.",
                "Cloud VPS = sinkron otomatis.",
                "Force Sync: Tools > Tarik Data Master."
            ),
            terkaitScreen = listOf("Setting")
        ),
        HelpItem(
            judul = "Setting Aplikasi",
            deskripsi = "Pengaturan umum.",
            langkah = listOf(
                "Buka Tools > Settings.",
                "Atur: Printer, Lokasi, Tema, Bahasa.",
                "Simpan."
            ),
            catatan = listOf(
                "Printer: pilih printer struk.",
                "Tema: Dark/Light Mode.",
                "Style: Material, iOS, atau Glass (glassmorphism).",
                "Backup: Tools > Kelola Database."
            ),
            terkaitScreen = listOf("Printer Test", "Kelola Database")
        ),
        HelpItem(
            judul = "Export/Import",
            deskripsi = "Ekspor/Impor data Excel.",
            langkah = listOf(
                "Buka Tools > Export/Import.",
                "Pilih: Export atau Import.",
                "Pilih jenis data.",
                "Export: Download. Import: Upload template → isi → upload."
            ),
            catatan = listOf(
                "Gunakan template resmi."
            ),
            terkaitScreen = listOf("Import Preview")
        ),
        HelpItem(
            judul = "Import Preview",
            deskripsi = "Preview data sebelum import.",
            langkah = listOf(
                "Buka Tools > Export/Import > Import.",
                "Pilih file Excel.",
                "Review preview.",
                "Klik 'Import'."
            ),
            catatan = listOf(
                "Cek kolom error (merah) sebelum import."
            ),
            terkaitScreen = listOf("Export/Import")
        ),
        HelpItem(
            judul = "Import Salesoft (SQL Server)",
            deskripsi = "Ambil data barang, customer, dan supplier langsung dari database Salesoft via koneksi SQL Server.",
            langkah = listOf(
                "Buka Tools > Export/Import > tab Import.",
                "Pilih 'Impor dari Salesoft (SQL Server)'.",
                "Isi koneksi: server, database, user, password.",
                "Pilih tabel (Barang/Customer/Supplier) dan jalankan import."
            ),
            catatan = listOf(
                "Fitur ini khusus Desktop (JVM) — tidak tersedia di Android.",
                "Gunakan SQL Server 2008/2008R2 via driver jTDS.",
                "Saat migrasi dari Salesoft: import master dulu (Barang, Customer, Supplier) sebelum transaksi."
            ),
            terkaitScreen = listOf("Export/Import", "Import Preview")
        ),
        HelpItem(
            judul = "Printer Test",
            deskripsi = "Uji koneksi printer.",
            langkah = listOf(
                "Buka Tools > Test Printer.",
                "Pilih printer.",
                "Klik 'Test Print'.",
                "Cek hasil."
            ),
            catatan = listOf(
                "Lakukan sebelum mulai transaksi."
            ),
            terkaitScreen = listOf("Setting")
        ),
        HelpItem(
            judul = "Kelola Database",
            deskripsi = "Backup, restore, kelola database.",
            langkah = listOf(
                "Buka Tools > Kelola Database.",
                "Backup: klik 'Backup'.",
                "Restore: pilih file backup.",
                "Cek info: ukuran, jumlah record."
            ),
            peringatan = listOf(
                "Restore = ganti seluruh data."
            ),
            terkaitScreen = listOf("Setting")
        ),
        HelpItem(
            judul = "Tab Dokumen (Desktop)",
            deskripsi = "Di komputer (desktop), layar kerja dibuka sebagai tab ala browser — bisa buka banyak layar sekaligus dan pindah-pindah tanpa kehilangan data.",
            langkah = listOf(
                "Buka menu (Transaksi, Tools, Laporan, dll) lalu klik layar yang diinginkan — otomatis terbuka sebagai tab di atas konten.",
                "Klik tab lain untuk pindah layar (data di tab sebelumnya tetap tersimpan).",
                "Klik X pada tab untuk menutupnya.",
                "Tab dengan titik merah = ada data belum disimpan (misal cart berisi).",
                "Ctrl+Tab / Ctrl+Shift+Tab = pindah tab berikutnya/sebelumnya.",
                "Klik menu section (nav kiri) untuk kembali browsing menu — tab tetap hidup di latar."
            ),
            catatan = listOf(
                "Penjualan & Resto Order dibuka di window terpisah (bukan tab) — agar fokus.",
                "Tab yang sama tidak bisa dibuka dua kali (otomatis pindah ke tab yang sudah ada).",
                "Saat logout, semua tab ditutup otomatis."
            ),
            terkaitScreen = listOf("Transaksi", "Tools", "Laporan")
        )
    )
)
