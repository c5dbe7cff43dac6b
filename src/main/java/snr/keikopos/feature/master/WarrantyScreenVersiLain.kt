/*
 * Builds the desktop pieces of the warranty list: a search field, lazy list rows with per-row
 * actions, and the body of the add/edit form. Every widget reads its value from WarrantyUiState
 * and sends each change straight back through a WarrantyViewModel callback, so none of these
 * composables remembers state of its own. The claim and delete buttons only write the chosen
 * entity into MutableState targets supplied by the caller, while Edit and a row click call
 * openEdit on the view model directly. Form errors are looked up per field in the state's error
 * map, and the save row is gated on the write permission check.
 */
package snr.keikopos.feature.master

// Bagian versi lain WarrantyScreen yang tidak dipanggil program; di luar build (lihat README).

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import snr.keikopos.db.entities.WarrantyEntity
import snr.keikopos.global.CommonFilterChip
import snr.keikopos.global.CommonFormSheet
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.DesktopMetrics
import snr.keikopos.global.DialogType
import snr.keikopos.global.LaunchedEffectIsyarat
import snr.keikopos.global.LocalHeaderSection
import snr.keikopos.global.desktop.DataGridState
import snr.keikopos.global.desktop.DesktopDataGrid
import snr.keikopos.theme.neonAqua
import snr.keikopos.theme.successSoft
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import snr.keikopos.global.CustomInput
import snr.keikopos.global.desktop.DataGridAlign
import snr.keikopos.global.desktop.DataGridColumn
import snr.keikopos.global.desktop.DataGridNilai
import snr.keikopos.global.desktop.DataGridTipe
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Verified
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.style.TextOverflow
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CustomIconButton

@Composable
private fun WarrantySearchBar(uiState: WarrantyUiState, viewModel: WarrantyViewModel, focusSearch: FocusRequester, mod: Modifier) {
    // Every keystroke goes straight to viewModel.onSearchChanged, so the query is applied as it is
    // typed and there is no separate submit step. That is why the Done action has an empty
    // handler: pressing it adds no extra search or navigation. The FocusRequester is attached
    // after the caller's modifier, so whoever owns focusSearch can move focus into this field. The
    // query shown always comes from uiState.searchQuery, not from local state, so the field
    // reflects whatever value the view model holds after each change.
    CustomInput(
        value           = uiState.searchQuery,
        onValueChange   = viewModel::onSearchChanged,
        placeholder     = "Cari barang/kode",
        modifier        = mod
            .focusRequester(focusSearch),
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
        keyboardActions = KeyboardActions(onDone = { }),
        a11yLabel       = "Pencarian garansi",
        isSearch        = true
    )
}

/**
 * Builds the list from the sortedWarranties holder read through currentSortedWarranties, not from
 * the ui state. The claim and delete targets pass through untouched to each row's trailing
 * actions.
 */
private fun LazyListScope.warrantyItems(state: WarrantyUiState, viewModel: WarrantyViewModel, sortedWarranties: MutableState<List<WarrantyEntity>>, klaimTarget: MutableState<WarrantyEntity?>, deleteTarget: MutableState<WarrantyEntity?>) {
    // The empty-state row is added alongside the items call; with an empty list the items call
    // adds nothing, so only the placeholder shows.
    if (currentSortedWarranties(sortedWarranties).isEmpty()) {
        item {
            TableKosongState()
        }
    }
    // Each row is keyed by warrantyKey, and a lazy list rejects duplicate keys, so the key must be
    // unique per entity. Selection compares the row id with the draft id after takeIf turns a
    // blank or missing draft id into null, so a draft whose id is "" highlights no row that has an
    // id. Clicking anywhere on the row opens the same edit form as the Edit button.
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
            // Draws one cell per entry in kolomTampil, in that order. cellWidth sets each cell's
            // width and warrantyCell draws the value for that column.
            kolomTampil.forEach { kolom ->
                TableCell(width = cellWidth(kolom)) {
                    warrantyCell(state, w, kolom)
                }
            }
        }
    }
}

/**
 * Draws the trailing buttons of one list row at the small desktop control height, in the order
 * Klaim, Edit, delete.
 */
@Composable
private fun warrantyRowActions(viewModel: WarrantyViewModel, klaimTarget: MutableState<WarrantyEntity?>, deleteTarget: MutableState<WarrantyEntity?>, w: WarrantyEntity) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Klaim hanya relevan saat AKTIF
        if (w.status == "AKTIF") {
            // The test is an exact, case-sensitive match against "AKTIF", so rows with status
            // "KADALUARSA" or "KLAIM" show only Edit and delete. The button hands the entity and
            // klaimTarget to openKlaim rather than calling the view model.
            CustomIconButton(icon = Icons.Default.Verified,
                onClick = { openKlaim(w, klaimTarget) },
                label = "Klaim",
                color = neonAqua,
                height = DesktopMetrics.ctlHSm,
                tipTitle = "Klaim garansi")
        }
        // Edit and delete are drawn for every status. Delete passes the entity and deleteTarget to
        // openDelete instead of deleting here.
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

// Isi form garansi versi lain (nomor SN/IMEI, galat per kolom, izin tulis):
@Composable
private fun WarrantyFormVersiLain(s: WarrantyUiState, viewModel: WarrantyViewModel, isWide: Boolean, focusLama: FocusRequester) {
                // Numbers that also appear as serial numbers are removed from the IMEI choices, so
                // one value is not offered twice. For example, IMEI options [A, B, C] with serial
                // options [B] leave [A, C].
                val nomorList = s.imeiOptions - s.noSeriesnOptions.toSet()
                // isWide picks the layout. Wide puts product and number side by side at equal
                // weight, and narrow stacks them full width. The same flag makes both date pickers
                // iconOnly when narrow.
                if (isWide) {
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // Picking a product goes to onKodeBarang and picking a number goes to
                        // onImei. Both dropdowns show the current selection from state rather than
                        // a local copy.
                        CommonDropdownInput(
                            "Nama Barang", s.barangOptions, s.kodeBarang,
                            { viewModel.onKodeBarang(it) },
                            Modifier.weight(1f),
                        )
                        CommonDropdownInput(
                            "Nomor SN & IMEI", nomorList, s.imei,
                            { viewModel.onImei(it) },
                            Modifier.weight(1f),
                        )
                    }
                } else {
                    CommonDropdownInput(
                        "Nama Barang", s.barangOptions, s.kodeBarang,
                        { viewModel.onKodeBarang(it) },
                    )
                    CommonDropdownInput(
                        "Nomor SN & IMEI", nomorList, s.imei,
                        { viewModel.onImei(it) },
                    )
                }
                // The status choices are these three literal strings. "AKTIF" is the value the row
                // actions test before offering Klaim.
                CommonDropdownInput(
                    "Status", listOf("AKTIF", "KADALUARSA", "KLAIM"), s.status,
                    { viewModel.onStatus(it) },
                )
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // The duration stays text, and every edit is passed unchanged to
                    // onLamaGaransi. focusLama is attached last so the caller can move focus into
                    // this field.
                    OutlinedTextField(
                        s.lamaGaransi, viewModel::onLamaGaransi,
                        Modifier.weight(1f).imeAction(ImeAction.Next).focusRequester(focusLama),
                        label = { Text("Lama Garansi (Bulan)") },
                        singleLine = true,
                    )
                    Box(Modifier.weight(1f)) {
                        // The error state comes from the errors map keyed by
                        // WarrantyFormError.TanggalMulai. containsKey drives isError and the map
                        // value is the message, so with no entry the field is not marked and
                        // supportingText is null.
                        CommonDatePickerField(
                            "Tanggal Mulai", s.tanggalMulai,
                            { viewModel.onTanggalMulai(it) },
                            isError = s.errors.containsKey(WarrantyFormError.TanggalMulai),
                            supportingText = s.errors[WarrantyFormError.TanggalMulai],
                            iconOnly = !isWide,
                        )
                    }
                }
                // The end date sits in its own full-width row through the weighted Box, using the
                // same error lookup under the TanggalSelesai key.
                Row(
                    Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Box(Modifier.weight(1f)) {
                        CommonDatePickerField(
                            "Tanggal Selesai", s.tanggalSelesai,
                            { viewModel.onTanggalSelesai(it) },
                            isError = s.errors.containsKey(WarrantyFormError.TanggalSelesai),
                            supportingText = s.errors[WarrantyFormError.TanggalSelesai],
                            iconOnly = !isWide,
                        )
                    }
                }
                // Without write permission the form still opens but has no save or cancel row; it
                // can still be closed through onClose.
                if (CommonAuth.canWriteWarranty()) {
                    // The button text follows editing: null gives "Simpan Garansi" and any other
                    // value gives "Update Garansi". save and closeForm are passed as references,
                    // so the row calls the view model directly.
                    FormActionRow(
                        onSave = viewModel::save,
                        onCancel = viewModel::closeForm,
                        saveText = if (s.editing == null) "Simpan Garansi" else "Update Garansi",
                        isWide = isWide,
                    )
                }
}
