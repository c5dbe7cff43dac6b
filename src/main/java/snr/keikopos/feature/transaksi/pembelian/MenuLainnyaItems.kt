/*
 * Builds the entries of a dropdown menu for one row of the purchase list, and is meant to be
 * called inside the menu's column. Every entry first sets menuBuka to false, which closes the
 * menu, and then calls its handler. Whether an entry shows depends on isUnmatched, on which
 * optional handlers are non-null, and on bolehBatch. Edit and Hapus always show, and Edit Lengkap
 * always shows but is disabled when it has no handler.
 */
package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.BarangUnitEntity

/**
 * The caller owns menuBuka. originalIndex is passed unchanged to every callback that takes an
 * index, and it is also the key looked up in cartUnits.
 */
@Composable
internal fun ColumnScope.MenuLainnyaItems(
    isUnmatched: Boolean,
    originalIndex: Int,
    menuBuka: MutableState<Boolean>,
    onEdit: (Int) -> Unit,
    onRemove: (Int) -> Unit,
    onAddNew: ((Int) -> Unit)?,
    onUpdateHarga: ((Int) -> Unit)?,
    onPrintBarcode: ((Int) -> Unit)?,
    onEditLengkap: ((Int) -> Unit)?,
    onAturVarian: (() -> Unit)?,
    onToggleUnitExpand: ((Int) -> Unit)?,
    cartUnits: Map<Int, List<BarangUnitEntity>>,
    curTipe: String,
    bolehBatch: Boolean,
    onBatch: (Int) -> Unit
) {
    // ── Cetak Label Barcode ──────────────────────────────────────────────────
    if (onPrintBarcode != null) {
        // Shown for matched and unmatched rows alike, as long as a print handler is supplied.
        DropdownMenuItem(
            text = { LabelWithSubtitle("Cetak Label Barcode", "Generate & cetak barcode ke BLE printer") },
            onClick = { menuBuka.value = false; onPrintBarcode(originalIndex) }
        )
    }

    // ── Edit ─────────────────────────────────────────────────────────────────
    DropdownMenuItem(
        text = { LabelWithSubtitle("Edit", "Ubah isi manual") },
        onClick = { menuBuka.value = false; onEdit(originalIndex) }
    )

    // ── Hapus ─────────────────────────────────────────────────────────────────
    DropdownMenuItem(
        text = { LabelWithSubtitle("Hapus", "Hapus dari daftar pembelian") },
        onClick = { menuBuka.value = false; onRemove(originalIndex) }
    )

    // ── Tambah Barang Baru (unmatched saja) ──────────────────────────────────
    if (isUnmatched && onAddNew != null) {
        // Only unmatched rows get this entry, and it is the mirror of the matched-only entries
        // below.
        DropdownMenuItem(
            text = { LabelWithSubtitle("Tambah Barang Baru", "Buka dialog tambah (SyncNitip)") },
            onClick = { menuBuka.value = false; onAddNew(originalIndex) }
        )
    }

    // ── Update Komposisi/Harga (matched saja) ────────────────────────────────
    if (!isUnmatched && onUpdateHarga != null) {
        // Hidden for unmatched rows even when onUpdateHarga is supplied.
        DropdownMenuItem(
            text = { LabelWithSubtitle("Update Komposisi/Harga", "Muat ulang data HPP (SyncNitip)") },
            onClick = { menuBuka.value = false; onUpdateHarga(originalIndex) }
        )
    }

    // ── Edit Lengkap (nonaktif bila tidak ada handler) ───────────────────────
    DropdownMenuItem(
        text = { LabelWithSubtitle("Edit Lengkap", "Buka semua field barang — isi bebas") },
        onClick = { menuBuka.value = false; onEditLengkap?.invoke(originalIndex) },
        enabled = onEditLengkap != null
    )

    // ── Atur Varian (matched saja) ───────────────────────────────────────────
    if (!isUnmatched && onAturVarian != null) {
        // onAturVarian takes no index, so the handler itself must already know which row it
        // belongs to.
        DropdownMenuItem(
            text = { LabelWithSubtitle("Atur Varian", "Tambah warna/ukuran Hanya garmen") },
            onClick = { menuBuka.value = false; onAturVarian() }
        )
    }

    // ── Unit Per-Pcs/Meter (matched saja) ───────────────────────────────────
    if (!isUnmatched && onToggleUnitExpand != null) {
        // A row with no key in cartUnits counts as 0. For example, a missing entry with any
        // curTipe other than "meter" reads "Unit Per-Pcs (0 barcode)".
        val unitCount = cartUnits[originalIndex]?.size ?: 0
        // The label is chosen at composition, and only the exact string "meter" selects Per-Meter.
        DropdownMenuItem(
            text = {
                val label = if (curTipe == "meter") "Unit Per-Meter" else "Unit Per-Pcs"
                LabelWithSubtitle("$label (${unitCount} barcode)", "Assign barcode lewat buffer transaksi")
            },
            onClick = { menuBuka.value = false; onToggleUnitExpand(originalIndex) }
        )
    }

    // ── Batch Pilih Unit (matched + boleh batch) ────────────────────────────
    if (!isUnmatched && bolehBatch) {
        // onBatch is required, so there is no null check. Visibility here depends only on the row
        // being matched and on bolehBatch.
        DropdownMenuItem(
            text = { LabelWithSubtitle("Pilih Unit untuk Batch", "Cetak stiker serial item ini ke BLE printer") },
            onClick = { menuBuka.value = false; onBatch(originalIndex) }
        )
    }
}
