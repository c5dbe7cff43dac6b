/*
 * Builds the help section for the production module, covering the bill of materials, work orders
 * and external partners, in the same orangeMaterial colour as the Laporan section.
 */
package snr.keikopos.feature.help.items

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build
import snr.keikopos.feature.help.HelpItem
import snr.keikopos.feature.help.HelpSection
import snr.keikopos.theme.orangeMaterial

fun produksiSection(): HelpSection = HelpSection(
    title = "Produksi", icon = Icons.Default.Build, color = orangeMaterial,
    description = "Modul manufaktur: BOM, SPK, Rekanan.",
    items = listOf(
        HelpItem("BOM (Bill of Materials)", "Komposisi bahan untuk produk jadi.",
            listOf("Buka Master > BOM.", "Pilih produk induk.", "Tambah bahan: Kode Bahan, Qty, Satuan.", "Simpan."),
            tips = listOf("BOM dipakai saat SPK untuk kurangi stok bahan.", "Satuan bahan bisa beda dari satuan produk."),
            related = listOf("SPK", "Barang"),
        ),
        HelpItem("SPK (Surat Perintah Kerja)", "Perintah produksi.",
            listOf("Buka Transaksi > Produksi.", "Buat SPK baru: pilih produk, qty rencana.", "Isi overhead cost (opsional).", "Simpan \u2192 Status: OPEN.", "Klik 'Mulai' \u2192 Status: IN_PROGRESS, stok bahan berkurang.", "Klik 'Selesai' \u2192 Status: COMPLETED, stok produk jadi bertambah."),
            tips = listOf("Overhead bisa ditambah saat IN_PROGRESS.", "Cancel = batal produksi, stok bahan kembali."),
            warnings = listOf("Mulai = stok bahan berkurang.", "Selesai = stok produk jadi bertambah."),
            related = listOf("BOM", "Rekanan"),
        ),
        HelpItem("Rekanan", "Partner eksternal untuk titip produksi.",
            listOf("Buka Master > Rekanan.", "Klik '+' untuk tambah.", "Isi data rekanan.", "Simpan."),
            related = listOf("SPK"),
        ),
    )
)
