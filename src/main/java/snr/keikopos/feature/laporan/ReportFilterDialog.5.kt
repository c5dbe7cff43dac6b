package snr.keikopos.feature.laporan

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomInput
import snr.keikopos.ui2.theme.ErpColorPalette

// Content of the "Cari Unit" sheet: its title, search input, hint text, the scrollable unit
// list and the close button.
@Composable
private fun ColumnScope.reportFilterDialogLambda40(
    selectedBarangKode: String,
    erp: ErpColorPalette,
    onBarcodeChange: (String?) -> Unit,
    onUnitChange: (String) -> Unit,
    unitSearchQuery: MutableState<String>,
    unitSearchMode: MutableState<String>,
    showUnitSearch: MutableState<Boolean>,
) {
    Column(
        modifier = Modifier.padding(16.dp),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text("Cari Unit", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)

        // Held across recompositions and starts empty, so the list shows no rows until the first
        // search fills it.
        val searchResults = remember { mutableStateOf(emptyList<Any>()) }
        val searchedLimit by remember { mutableStateOf(50) }

        // Re-runs the unit search whenever the query, the selected item or the search mode changes.
        LaunchedEffect(
            reportFilterDialogLambda25(unitSearchQuery),
            selectedBarangKode,
            reportFilterDialogLambda28(unitSearchMode),
        ) {
            // Compose cancels a running search and starts a new one whenever any of these three
            // keys changes, so typing, picking another item or switching mode always triggers a
            // fresh search.
            reportFilterDialog20_1_1_1(unitSearchQuery, selectedBarangKode, searchResults)
        }

        // Each edit writes into unitSearchQuery, which changes the effect key above and re-runs
        // the search.
        CustomInput(reportFilterDialogLambda25(unitSearchQuery), {
            reportFilterDialogLambda40_0_7_0(unitSearchQuery, it)
        }, placeholder = if (selectedBarangKode.isNotBlank()) "Cari barcode/nama/panjang unit (barang: $selectedBarangKode)..." else "Cari barcode/nama/kode produksi/panjang (mis. R098 211)...", modifier = Modifier.fillMaxWidth())
        Text(
            text = "Menampilkan maksimal 50 hasil — ketik untuk mempersempit pencarian",
            style = MaterialTheme.typography.bodySmall,
            color = if (CommonUiDimens.isDesktopLayoutActive()) erp.textSecondary else MaterialTheme.colorScheme.onSurfaceVariant,
        )

        // Height is capped at 400dp, so a long result list scrolls inside the sheet and the close
        // button stays below it.
        LazyColumn(
            modifier = Modifier.heightIn(max = 400.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            reportFilterDialogLambda40_0_8_0(searchResults, erp, onBarcodeChange, onUnitChange, unitSearchMode, showUnitSearch, unitSearchQuery)
        }

        // Clearing the query on close means the sheet reopens with an empty search box.
        CustomButton(text = "Tutup", onClick = {
            reportFilterDialogLambda23(showUnitSearch, false); reportFilterDialogLambda26(unitSearchQuery, "")
        }, modifier = Modifier.fillMaxWidth())
    }

}
