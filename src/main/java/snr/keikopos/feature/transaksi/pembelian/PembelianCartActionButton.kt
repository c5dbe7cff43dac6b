/*
 * Renders the action icon buttons for one line of the purchase cart. The constructor captures the
 * line's index, its optional callbacks and its display flags, and invoking the instance inside
 * composition lays them out as a row. Which buttons appear depends on which callbacks are
 * non-null, on the isUnmatched flag, on bolehBatch and on cardRow. Every click hands originalIndex
 * back to its callback, so the caller identifies the cart line by that index alone.
 */
package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.PriceChange
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Straighten
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.feature.shared.UnitLabelHelper
import snr.keikopos.global.CommonUiDimens.isWideScreen
import snr.keikopos.global.CustomIconButton

/**
 * All inputs are immutable vals read during composition, so changed flags, unit lists or callbacks
 * only show up through a new instance.
 */
@Suppress("unused", "_UNUSED_VARIABLE", "_UNUSED_PARAMETER", "RedundantSuppression")
internal class PembelianCartActionButton(
    private val onPrintBarcode: ((Int) -> Unit)?,
    private val originalIndex: Int,
    private val onEdit: ((Int) -> Unit)?,
    private val onRemove: ((Int) -> Unit)?,
    private val isUnmatched: Boolean,
    private val onAddNew: ((Int) -> Unit)?,
    private val onUpdateHarga: ((Int) -> Unit)?,
    private val bolehBatch: Boolean,
    private val cardRow: Boolean,
    private val onBatch: ((Int) -> Unit)?,
    private val onToggleUnitExpand: ((Int) -> Unit)?,
    private val cartUnits: Map<Int, List<BarangUnitEntity>>,
    private val expandedCartIndex: Int,
    private val curTipe: String?
) {
    /**
     * As an operator, invoke lets a caller write PembelianCartActionButton(...)() directly inside
     * a composable.
     */
    @Composable
    operator fun invoke() {
        Row(
            modifier = Modifier.padding(start = if (isWideScreen()) 6.dp else 8.dp),
            horizontalArrangement = Arrangement.spacedBy(2.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (onPrintBarcode != null) CustomIconButton(Icons.Default.Print, { onPrintBarcode(originalIndex) }, tint = MaterialTheme.colorScheme.primary, tooltip = "Cetak label barcode sesuai qty pembelian (cepat)", contentDescription = "Cetak barcode label")
            // Edit and Delete are shown on every row; with a null callback the safe call makes the
            // click do nothing.
            CustomIconButton(Icons.Default.Edit, { onEdit?.invoke(originalIndex) }, tint = MaterialTheme.colorScheme.primary, tooltip = "Ubah Detail : Ubah Kuantiti, Ubah Harga Beli, Ubah Satuan, dll", contentDescription = "Edit item")
            CustomIconButton(Icons.Default.Delete, { onRemove?.invoke(originalIndex) }, tint = MaterialTheme.colorScheme.error, tooltip = "Hapus item dari Cart", contentDescription = "Hapus item")
            // isUnmatched picks between adding a new item and updating the selling price, so a row
            // never shows both buttons.
            if (isUnmatched && onAddNew != null) CustomIconButton(Icons.Default.AddCircle, { onAddNew(originalIndex) }, tint = MaterialTheme.colorScheme.error, tooltip = "Kode Barang Hasil Import Tidak ditemukan. Klik untuk menambah barang baru", contentDescription = "Tambah barang baru")
            if (!isUnmatched && onUpdateHarga != null) CustomIconButton(Icons.Default.PriceChange, { onUpdateHarga(originalIndex) }, tint = MaterialTheme.colorScheme.tertiary, tooltip = "Ubah Harga Jual", contentDescription = "Update harga (Ctrl+H)")
            // The batch button is also hidden in card layout; it does not check onBatch, so a null
            // onBatch leaves a visible button whose click does nothing.
            if (!isUnmatched && bolehBatch && !cardRow) CustomIconButton(Icons.Default.Inventory, { onBatch?.invoke(originalIndex) }, tint = MaterialTheme.colorScheme.secondary, tooltip = "Atur batch / expired pada produk yang dibeli ", contentDescription = "Batch (Ctrl+B)")
            if (!isUnmatched && onToggleUnitExpand != null) {
                // A row with no entry in cartUnits counts as 0 units. The row is expanded only
                // when expandedCartIndex equals its own index.
                val unitCount = cartUnits[originalIndex]?.size ?: 0; val expanded = expandedCartIndex == originalIndex
                // With 3 units, the tint is tertiary and the tooltip reads "Atur Unit (3 " plus
                // the label. With 0 units, the tint is onSurfaceVariant. A null curTipe is passed
                // on as an empty string.
                CustomIconButton(icon = if (expanded) Icons.Default.ExpandLess else Icons.Default.Straighten, onClick = { onToggleUnitExpand(originalIndex) }, tint = if (unitCount > 0) MaterialTheme.colorScheme.tertiary else MaterialTheme.colorScheme.onSurfaceVariant, contentDescription = "Atur Unit", tooltip = "Atur Unit (${unitCount} ${UnitLabelHelper.getUnitLabel(curTipe ?: "")})")
            }
        }
    }
}
