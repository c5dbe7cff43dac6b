package snr.keikopos.feature.laporan

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.ui2.theme.ErpColorPalette

// Builds the unit search results list: one row per matching unit, or an
// empty-state message when a query was typed but nothing matched.
private fun unitSearchResultsContent(
    itemsScope: LazyListScope,
    unitSearchQueryDelegate: MutableState<String>,
    showUnitSearchDelegate: MutableState<Boolean>,
    unitSearchModeDelegate: MutableState<Boolean>,
    searchResultsDelegate: MutableState<List<BarangUnitEntity>>,
    onUnitChange: (BarangUnitEntity) -> Unit,
    onBarcodeChange: (String) -> Unit,
    erp: ErpColorPalette
) {
    // The row count is fixed from this read; each row looks up its own entry in the same state by
    // index.
    val searchResults = unitSearchResults(searchResultsDelegate)
    // Rows get the state holders and an index rather than the entity, so selecting a row can
    // update the query, the search mode and the visibility.
    itemsScope.items(
        count = searchResults.size
    ) { index ->
        unitSearchResultItem(
            erp = erp,
            onBarcodeChange = onBarcodeChange,
            onUnitChange = onUnitChange,
            searchResultsDelegate = searchResultsDelegate,
            unitSearchModeDelegate = unitSearchModeDelegate,
            showUnitSearchDelegate = showUnitSearchDelegate,
            unitSearchQueryDelegate = unitSearchQueryDelegate,
            this,
            index
        )
    }
    // Show "no result" row
    if (unitSearchResults(searchResultsDelegate).isEmpty() && unitSearchQuery(
            unitSearchQueryDelegate
        ).isNotBlank()
    ) {
        // A blank query with no results adds nothing, so the list stays empty instead of showing
        // this message.
        itemsScope.item {
            // Desktop layout takes its color from the app palette; other layouts use the Material
            // theme.
            Text(
                "Tidak ada unit yang cocok",
                style = MaterialTheme.typography.bodySmall,
                color =
                    if (CommonUiDimens.isDesktopLayoutActive()) erp.textSecondary
                    else MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(
                    horizontal = 4.dp,
                    vertical = 8.dp
                )
            )
        }
    }
}
