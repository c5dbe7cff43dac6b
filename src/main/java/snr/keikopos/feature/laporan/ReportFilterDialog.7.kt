package snr.keikopos.feature.laporan

import androidx.compose.foundation.clickable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.ui2.theme.ErpColorPalette

// Change handlers that normalise filter input and forward it to callers, plus the unit search icon.
// Members used here but declared elsewhere in this file:
//   private fun setSelectedComparison(selectedComparisonDelegate: MutableState<String>, s: String)
//   private fun setShowUnitSearch(showUnitSearchDelegate: MutableState<Boolean>, z: Boolean)
//   private fun setUnitSearchMode(unitSearchModeDelegate: MutableState<String>, s: String)

private fun jenisChangeHandler(onJenisChange: (String) -> Unit, allLabel: String, v: String) {
    // Forwards only the code before " - ", e.g. "A01 - Kas" becomes "A01". The all label becomes
    // "".
    onJenisChange(if (v == allLabel) "" else v.split(" - ").firstOrNull() ?: v)
}

private fun lokasiChangeHandler(onLokasiChange: (String) -> Unit, v: String) {
    // Here empty input, not an all label, means no filter.
    onLokasiChange(if (v.isEmpty()) {
        ""
    } else {
        v.split(" - ").firstOrNull() ?: v
    })
}

private fun ignoreString29(it: String) { }
private fun ignoreString30(it: String) { }
private fun ignoreString31(it: String) { }
private fun ignoreString36(it: String) { }

private fun akunChangeHandler(allLabel: String, onAkunChange: (String) -> Unit, v: String) {
    val kode = if (v == allLabel) "" else v.split(" - ").firstOrNull() ?: v
    onAkunChange(kode)
}

private fun userIdChangeHandler(onUserIdChange: (String) -> Unit, v: String) {
    val uid = if (v.isNotEmpty()) v.split(" - ").firstOrNull() ?: v else ""
    onUserIdChange(uid)
}

private fun statusChangeHandler(statusLabels: List<String>, onStatusChange: (String) -> Unit, statusOptions: List<String>, v: String) {
    val idx = statusLabels.indexOf(v)
    // Labels and options are parallel lists, so statusOptions must be at least as long as
    // statusLabels. An unmatched label is forwarded unchanged.
    onStatusChange(if (idx >= 0) statusOptions[idx] else v)
}

private fun tipeProduksiChangeHandler(tipeLabels: List<String>, onTipeProduksiChange: (String) -> Unit, tipeOptions: List<String>, v: String) {
    val idx = tipeLabels.indexOf(v)
    onTipeProduksiChange(if (idx >= 0) tipeOptions[idx] else v)
}

private fun mutasiChangeHandler(mutasiLabels: List<String>, onMutasiFilterChange: (String) -> Unit, mutasiOptions: List<String>, v: String) {
    val idx = mutasiLabels.indexOf(v)
    // Unknown labels map to "ADA_MUTASI" rather than passing v through, unlike the status and tipe
    // handlers.
    onMutasiFilterChange(if (idx >= 0) mutasiOptions[idx] else "ADA_MUTASI")
}

private fun tipeCustomerChangeHandler(onTipeCustomerChange: (String) -> Unit, allLabel: String, v: String) {
    onTipeCustomerChange(if (v == allLabel) "" else v)
}

private fun minAgeChangeHandler(onMinAgeChange: (String) -> Unit, v: String) {
    // Keeps at most four digits, e.g. "12a34567" becomes "1234". Empty input stays empty.
    onMinAgeChange(v.filter { it.isDigit() }.take(4))
}

private fun sembunyikanStokChangeHandler(onSembunyikanStokSistemChange: (Boolean) -> Unit, it: Boolean) {
    onSembunyikanStokSistemChange(it)
}

@Composable
private fun unitSearchIcon(erp: ErpColorPalette, unitSearchMode: MutableState<String>, showUnitSearch: MutableState<Boolean>) {
    Icon(
        imageVector = Icons.Default.Search,
        contentDescription = "Cari unit",
        modifier = Modifier.clickable {
            // Mode is set before the search is shown, so it opens in barcode mode.
            setUnitSearchMode(unitSearchMode, "barcode")
            setShowUnitSearch(showUnitSearch, true)
        },
        tint = if (CommonUiDimens.isDesktopLayoutActive()) erp.accentPrimary else MaterialTheme.colorScheme.primary
    )
}

private fun noDoChangeHandler(onNoDoChange: (String) -> Unit, allLabel: String, v: String) {
    onNoDoChange(if (v == allLabel) "" else v)
}

private fun compareModeChangeHandler(onCompareModeChange: (Boolean) -> Unit, selectedComparisonDelegate: MutableState<String>, opt: String) {
    setSelectedComparison(selectedComparisonDelegate, opt)
    // Any option other than "No Comparison" turns compare mode on. The selection is stored before
    // callers are told.
    onCompareModeChange(opt != "No Comparison")
}
