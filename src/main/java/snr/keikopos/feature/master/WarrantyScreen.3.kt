package snr.keikopos.feature.master

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.style.TextOverflow
import snr.keikopos.db.entities.WarrantyEntity
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.DesktopMetrics
import snr.keikopos.global.desktop.DataGridColumn
import snr.keikopos.theme.neonAqua

@Composable
private fun warrantyRowActions(viewModel: WarrantyViewModel, klaimTarget: MutableState<WarrantyEntity?>, deleteTarget: MutableState<WarrantyEntity?>, w: WarrantyEntity) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Klaim hanya relevan saat AKTIF
        if (w.status == "AKTIF") {
            CustomIconButton(icon = Icons.Default.Verified,
                onClick = { openKlaim(w, klaimTarget) },
                label = "Klaim",
                color = neonAqua,
                height = DesktopMetrics.ctlHSm,
                tipTitle = "Klaim garansi")
        }
        CustomIconButton(icon = Icons.Default.Edit,
            onClick = { viewModel.openEdit(w) },
            label = "Edit garansi",
            color = MaterialTheme.colorScheme.secondary,
            height = DesktopMetrics.ctlHSm,
            tipTitle = "Buka form edit garansi ini")
        CustomIconButton(icon = Icons.Default.Delete,
            onClick = { openDelete(w, deleteTarget) },
            label = "Hapus garansi",
            color = MaterialTheme.colorScheme.error,
            height = DesktopMetrics.ctlHSm,
            tipTitle = "Hapus garansi ini")
    }
}

@Composable
private fun warrantyCell(state: WarrantyUiState, w: WarrantyEntity, kolom: DataGridColumn) {
    if (kolom.key == "barang") {
        // Sumber kebenaran barang adalah v_BarangModel (kode -> nama)
        val model = state.barangs.firstOrNull { it.kode == w.kodeBarang }
        // Falls back to the raw kode when no barang matches, and to an empty string when the kode
        // is null.
        Text(text = model?.nama ?: (w.kodeBarang ?: ""),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1)
    } else if (kolom.key == "status") {
        // Chip status garansi berwarna
        BadgeBox(text = w.status, color = warrantyStatusColor(w.status))
    } else if (kolom.key == "lama") {
        // The duration is shown in days, e.g. a lamaGaransi of 30 displays as "30 hari".
        Text(text = "${w.lamaGaransi} hari",
            maxLines = 1)
    } else {
        val nilai = nilaiGaransi(w, kolom.key)
        Text(text = nilai.teks,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1)
    }
}

/**
 * Row identity for the lazy list is the warranty id, so ids must be unique within the list or
 * composition keys collide.
 */
private fun warrantyKey(warranty: WarrantyEntity): Any {
    return warranty.id
}

private fun LazyListScope.warrantyItems(state: WarrantyUiState, viewModel: WarrantyViewModel, sortedWarranties: MutableState<List<WarrantyEntity>>, klaimTarget: MutableState<WarrantyEntity?>, deleteTarget: MutableState<WarrantyEntity?>) {
    // The empty-state row is added alongside the items call; with an empty list the items call
    // adds nothing, so only the placeholder shows.
    if (currentSortedWarranties(sortedWarranties).isEmpty()) {
        item {
            TableKosongState()
        }
    }
    items(currentSortedWarranties(sortedWarranties),
        key = { warrantyKey(it) }) { w ->
        TableRowItem(selected = w.id == (state.draft?.id ?: "").takeIf { it.isNotBlank() },
            onClick = { viewModel.openEdit(w) },
            trailing = {
                warrantyRowActions(viewModel,
                    klaimTarget,
                    deleteTarget,
                    w)
            }) {
            kolomTampil.forEach { kolom ->
                TableCell(width = cellWidth(kolom)) {
                    warrantyCell(state, w, kolom)
                }
            }
        }
    }
}

/**
 * Input may be a display name or a kode; a name found in the map is stored as its kode, so the
 * draft always receives the kode when one is known.
 */
private fun updateKodeBarang(viewModel: WarrantyViewModel, barangMap: Map<String, String>, it: String) {
    // Normalkan ke kode; nilai yang tidak ada di peta dipakai apa adanya
    val kode = barangMap[it] ?: it
    viewModel.update("kodeBarang", kode)
}

/**
 * The typed text is ignored; this only moves focus to the Lama field.
 */
private fun requestLamaFocus(focusLama: FocusRequester, it: String) {
    // Lompat ke kolom Lama
    focusLama.requestFocus()
}

private fun updateLamaGaransi(viewModel: WarrantyViewModel, it: String) {
    viewModel.update("lamaGaransi", it)
}

/**
 * Keyboard action scope is unused; pressing the IME action saves the current draft.
 */
private fun saveWarranty(viewModel: WarrantyViewModel, keyboardScope: KeyboardActionScope) {
    viewModel.save()
}

private fun updateStatus(viewModel: WarrantyViewModel, it: String) {
    viewModel.update("status", it)
}

private fun updateTglMulai(viewModel: WarrantyViewModel, it: String) {
    viewModel.update("tglMulai", it)
}

private fun updateTglSelesai(viewModel: WarrantyViewModel, it: String) {
    viewModel.update("tglSelesai", it)
}
