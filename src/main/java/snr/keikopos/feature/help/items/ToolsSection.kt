package snr.keikopos.feature.help.items

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import snr.keikopos.feature.help.HelpItem
import snr.keikopos.feature.help.HelpSection
import snr.keikopos.theme.night800

/**
 * Builds a new HelpSection on every call. The related values here are display names, and
 * most match the title of another item in this section ("Setting" is the exception). Renaming an
 * item's title without updating those strings would break that match for anything that links by
 * name. Items pick the list that fits: steps for ordered steps, notes for notes and warnings
 * for warnings. The Kelola Database item uses warnings because a restore replaces all data. The
 * Salesoft and Tab Dokumen items describe desktop-only behaviour, which the text says outright,
 * since this list itself carries no platform flag.
 */
internal fun toolsSection() = HelpSection(
    title = "Tools",
    description = "Pengaturan, sinkronisasi, dan utilitas.",
    icon = Icons.Default.Settings,
    color = night800,
    items = listOf(
        HelpItem(
            title = "Sinkronisasi Data",
            description = "Sinkron data lokal ↔ server.",
            steps = listOf(
                "Buka Tools > Sync Data.",
                "Tunggu selesai.",
                "Cek status: centang = sinkron, seru = belum sync."
            ),
            notes = listOf(
                "Stand Alone = tidak perlu sinkron.",
                "Cloud VPS = sinkron otomatis.",
                "Force Sync: Tools > Tarik Data Master."
            ),
            related = listOf("Setting")
        ),
        HelpItem(
            title = "Setting Aplikasi",
            description = "Pengaturan umum.",
            steps = listOf(
                "Buka Tools > Settings.",
                "Atur: Printer, Lokasi, Tema, Bahasa.",
                "Simpan."
            ),
            notes = listOf(
                "Printer: pilih printer struk.",
                "Tema: Dark/Light Mode.",
                "Style: Material, iOS, atau Glass (glassmorphism).",
                "Backup: Tools > Kelola Database."
            ),
            related = listOf("Printer Test", "Kelola Database")
        ),
        HelpItem(
            title = "Export/Import",
            description = "Ekspor/Impor data Excel.",
            steps = listOf(
                "Buka Tools > Export/Import.",
                "Pilih: Export atau Import.",
                "Pilih jenis data.",
                "Export: Download. Import: Upload template → isi → upload."
            ),
            notes = listOf(
                "Gunakan template resmi."
            ),
            related = listOf("Import Preview")
        ),
        HelpItem(
            title = "Import Preview",
            description = "Preview data sebelum import.",
            steps = listOf(
                "Buka Tools > Export/Import > Import.",
                "Pilih file Excel.",
                "Review preview.",
                "Klik 'Import'."
            ),
            notes = listOf(
                "Cek kolom error (merah) sebelum import."
            ),
            related = listOf("Export/Import")
        ),
        HelpItem(
            title = "Import Salesoft (SQL Server)",
            description = "Ambil data barang, customer, dan supplier langsung dari database Salesoft via koneksi SQL Server.",
            steps = listOf(
                "Buka Tools > Export/Import > tab Import.",
                "Pilih 'Impor dari Salesoft (SQL Server)'.",
                "Isi koneksi: server, database, user, password.",
                "Pilih tabel (Barang/Customer/Supplier) dan jalankan import."
            ),
            notes = listOf(
                "Fitur ini khusus Desktop (JVM) — tidak tersedia di Android.",
                "Gunakan SQL Server 2008/2008R2 via driver jTDS.",
                "Saat migrasi dari Salesoft: import master dulu (Barang, Customer, Supplier) sebelum transaksi."
            ),
            related = listOf("Export/Import", "Import Preview")
        ),
        HelpItem(
            title = "Printer Test",
            description = "Uji koneksi printer.",
            steps = listOf(
                "Buka Tools > Test Printer.",
                "Pilih printer.",
                "Klik 'Test Print'.",
                "Cek hasil."
            ),
            notes = listOf(
                "Lakukan sebelum mulai transaksi."
            ),
            related = listOf("Setting")
        ),
        HelpItem(
            title = "Kelola Database",
            description = "Backup, restore, kelola database.",
            steps = listOf(
                "Buka Tools > Kelola Database.",
                "Backup: klik 'Backup'.",
                "Restore: pilih file backup.",
                "Cek info: ukuran, jumlah record."
            ),
            warnings = listOf(
                "Restore = ganti seluruh data."
            ),
            related = listOf("Setting")
        ),
        HelpItem(
            title = "Tab Dokumen (Desktop)",
            description = "Di komputer (desktop), layar kerja dibuka sebagai tab ala browser — bisa buka banyak layar sekaligus dan pindah-pindah tanpa kehilangan data.",
            steps = listOf(
                "Buka menu (Transaksi, Tools, Laporan, dll) lalu klik layar yang diinginkan — otomatis terbuka sebagai tab di atas konten.",
                "Klik tab lain untuk pindah layar (data di tab sebelumnya tetap tersimpan).",
                "Klik X pada tab untuk menutupnya.",
                "Tab dengan titik merah = ada data belum disimpan (misal cart berisi).",
                "Ctrl+Tab / Ctrl+Shift+Tab = pindah tab berikutnya/sebelumnya.",
                "Klik menu section (nav kiri) untuk kembali browsing menu — tab tetap hidup di latar."
            ),
            notes = listOf(
                "Penjualan & Resto Order dibuka di window terpisah (bukan tab) — agar fokus.",
                "Tab yang sama tidak bisa dibuka dua kali (otomatis pindah ke tab yang sudah ada).",
                "Saat logout, semua tab ditutup otomatis."
            ),
            related = listOf("Transaksi", "Tools", "Laporan")
        )
    )
)
