/*
 * Renders one clickable result row of the report filter's unit search inside a lazy list, reading
 * the unit at idx from the shared searchResults state. Colors come from the ERP palette when the
 * desktop layout is active and from the Material color scheme otherwise. A click passes the chosen
 * key and the shared search states to onUnitSearchConfirm.
 */
package snr.keikopos.feature.laporan

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.ui2.theme.ErpColorPalette

// One row of the unit search list: the unit's barcode or id, its name,
// location, status, and stock. Clicking the row selects the unit.
@Composable
internal fun LazyItemScope.reportFilterUnitItem(
  erp: ErpColorPalette,
  onBarcodeChange: (String) -> Unit,
  onUnitChange: (String) -> Unit,
  searchResults: MutableState<List<BarangUnitEntity>>,
  unitSearchMode: MutableState<String>,
  showUnitSearch: MutableState<Boolean>,
  unitSearchQuery: MutableState<String>,
  idx: Int,
) {
  // idx must be a valid index into the current list, or this throws.
  val u = searchResults.value[idx]
  // In barcode mode the key is the barcode, falling back to id when the barcode is null; in any
  // other mode it is the id. Example: barcode null and id U7 gives U7 in both modes.
  val unitKey = if (unitSearchMode.value == "barcode") u.barcode ?: u.id else u.id
  
  val itemBg = if (CommonUiDimens.isDesktopLayoutActive) erp.bgSurface else MaterialTheme.colorScheme.surfaceVariant
  val itemTextSecondary = if (CommonUiDimens.isDesktopLayoutActive) erp.textSecondary else MaterialTheme.colorScheme.onSurfaceVariant
  val itemAccent = if (CommonUiDimens.isDesktopLayoutActive) erp.accentPrimary else MaterialTheme.colorScheme.primary

  // The lambda is remembered so clickable gets a stable instance; the MutableState arguments are
  // captured but are not keys, so it keeps the instances it was first built with.
  val onSelect = remember(onBarcodeChange, unitKey, onUnitChange) {
    {
      onUnitSearchConfirm(
        onBarcodeChange = onBarcodeChange,
        unitKey = unitKey,
        onUnitChange = onUnitChange,
        unitSearchMode = unitSearchMode,
        showUnitSearch = showUnitSearch,
        unitSearchQuery = unitSearchQuery
      )
    }
  }
  // clip comes before background so the fill and ripple follow the rounded corners, and padding
  // comes last so the padded area is clickable too.
  Row(
    modifier =
      Modifier
        .fillMaxWidth()
        .clip(RoundedCornerShape(CommonUiDimens.cornerSm))
        .background(itemBg)
        .clickable(onClick = onSelect)
        .padding(horizontal = 10.dp, vertical = 8.dp),
    verticalAlignment = Alignment.CenterVertically
  ) {
    // The weight gives this column the remaining width and keeps the stock column at the end.
    Column(modifier = Modifier.weight(1f)) {
      Text(
        u.barcode ?: u.id,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.bodyMedium
      )
      // A null name becomes empty, so the line then starts with the separator.
      Text(
        text =
          buildString {
            append(u.nama ?: "")
            append(" · ")
            append(u.kodeBarang)
            if (!u.kodeProduksi.isNullOrBlank()) {
              append(" · KP ")
              append(u.kodeProduksi)
            }
          },
        color = itemTextSecondary,
        style = MaterialTheme.typography.bodySmall
      )
      // A missing location shows as a dash.
      Text(
        "Lokasi: ${u.lokasi ?: "-"} · ${u.status}",
        color = itemTextSecondary,
        style = MaterialTheme.typography.bodySmall
      )
    }
    Column(horizontalAlignment = Alignment.End) {
      // Whole-number stock is shown without a decimal part.
      val stockText = if (u.stok == u.stok.toLong().toDouble()) u.stok.toLong().toString() else u.stok.toString()
      // Example: 12.0 survives the Long round trip and shows as 12, while 12.5 fails the equality
      // and stays 12.5.
      Text(
        stockText,
        color = itemAccent,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.titleMedium
      )
      Text("qty", color = itemTextSecondary, style = MaterialTheme.typography.bodySmall)
    }
  }
}
