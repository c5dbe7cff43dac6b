package snr.keikopos.feature.master

import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.input.ImeAction
import snr.keikopos.db.entities.WarrantyEntity
import snr.keikopos.global.CustomInput
import snr.keikopos.global.desktop.DataGridAlign
import snr.keikopos.global.desktop.DataGridColumn
import snr.keikopos.global.desktop.DataGridNilai
import snr.keikopos.global.desktop.DataGridTipe

/** Kolom grid garansi. */
private fun kolomGaransi(): List<DataGridColumn> = listOf(
    DataGridColumn("barang",  "Barang",  2.0f, tipe = DataGridTipe.TEKS),
    DataGridColumn("kode",    "Kode",    1.1f, tipe = DataGridTipe.TEKS),
    DataGridColumn("status",  "Status",  0.9f, align = DataGridAlign.TENGAH, tipe = DataGridTipe.BADGE, false),
    DataGridColumn("mulai",   "Mulai",   1.0f, tipe = DataGridTipe.TANGGAL),
    DataGridColumn("selesai", "Selesai", 1.0f, tipe = DataGridTipe.TANGGAL),
    DataGridColumn("lama",    "Lama",    0.7f, align = DataGridAlign.AKHIR),
    DataGridColumn("invoice", "Invoice", 1.2f, bisaUrut = false),
    DataGridColumn("catatan", "Catatan", 1.5f, bisaUrut = false),
)

/** Nilai sel per kolom untuk baris garansi; nilai desimal hanya untuk kolom Lama. */
private fun nilaiGaransi(w: WarrantyEntity, key: String): DataGridNilai = when (key) {
    "barang"  -> DataGridNilai(w.kodeBarang ?: "")
    "kode"    -> DataGridNilai(w.kodeBarang ?: "")
    "status"  -> DataGridNilai(w.status)
    "mulai"   -> DataGridNilai(w.tglMulai ?: "")
    "selesai" -> DataGridNilai(w.tglSelesai ?: "")
    "lama"    -> DataGridNilai("${w.lamaGaransi} hari", w.lamaGaransi.toDouble())
    "invoice" -> DataGridNilai(w.serviceNoTrx ?: "")
    "catatan" -> DataGridNilai(w.catatan ?: "")
    else      -> DataGridNilai("")
}

// ================================================================
// KOMPONEN PENDUKUNG
// ================================================================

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
