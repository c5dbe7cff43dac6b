package snr.keikopos.feature.help.items

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lightbulb
import snr.keikopos.feature.help.HelpItem
import snr.keikopos.feature.help.HelpSection
import snr.keikopos.theme.neonAqua

/**
 * Builds a new HelpSection on every call, so callers get a fresh instance. The three items fill
 * different HelpItem lists: tips, shortcuts for key bindings and troubleshooting for
 * problem-to-solution pairs. Each entry is plain display text, and the "→" inside a
 * troubleshooting string is just part of the text, not a separator the code parses. Every item
 * lists "Semua screen" as related, so these entries are not tied to one screen.
 */
internal fun tipsSection() = HelpSection(
    title = "Tips & Trik",
    description = "Tips harian dan troubleshooting.",
    icon = Icons.Default.Lightbulb,
    color = neonAqua,
    items = listOf(
        HelpItem(
            title = "Tips Harian",
            description = "Tips produktivitas sehari-hari.",
            tips = listOf(
                "Gunakan barcode scanner untuk input cepat.",
                "Cek laporan penjualan harian untuk monitoring.",
                "Backup database berkala (minimal seminggu sekali).",
                "Gunakan filter di laporan untuk data spesifik.",
                "Stock opname rutin mencegah selisih stok besar.",
                "Customer UMUM untuk transaksi tanpa data customer.",
                "Harga Grosir/Special otomatis berdasarkan tipe customer.",
                "Void lebih baik dari edit untuk audit trail.",
                "Gunakan Biaya Perolehan untuk ongkir (PSAK 14).",
                "Tutup buku berkala untuk integritas data."
            ),
            related = listOf("Semua screen")
        ),
        HelpItem(
            title = "Keyboard Shortcuts",
            description = "Shortcut untuk navigasi cepat.",
            shortcuts = listOf(
                "Enter = Konfirmasi / Tambah item / Submit",
                "Tab = Kolom berikutnya",
                "Escape = Batal / Tutup dialog",
                "F2 = Fokus kolom barcode",
                "F5 = Refresh data",
                "Ctrl+S = Simpan",
                "Ctrl+P = Cetak struk",
                "Page Up/Down = Scroll cart"
            ),
            related = listOf("Semua screen")
        ),
        HelpItem(
            title = "Troubleshooting",
            description = "Masalah umum dan solusi.",
            troubleshooting = listOf(
                "Barcode error? → Cek scanner, atau ketik manual.",
                "Harga salah? → Cek master barang.",
                "Stok minus? → Cek laporan stok, lakukan Stock Opname.",
                "Struk gagal? → Cek printer di Setting.",
                "Jurnal tidak balance? → Jalankan Cek Jurnal.",
                "Sinkronisasi gagal? → Cek internet, coba Force Sync.",
                "Aplakasi lambat? → Backup database, cleanup.",
                "Login gagal? → Cek username/password, atau Reset Setting.",
                "Tidak bisa input barang? → Cek Jenis + Supplier sudah diinput.",
                "HPP salah? → Cek harga beli di pembelian terakhir.",
                "Retur error? → Pastikan qty retur tidak melebihi qty beli asal.",
                "Transfer stok gagal? → Pastikan lokasi asal dan tujuan berbeda."
            ),
            related = listOf("Semua screen")
        )
    )
)
