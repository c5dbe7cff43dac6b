/*
 * Renders a stock-usage entry screen: a toolbar with search, an item count and a save button, then
 * a row of column labels, then a lazy list with one StockUsageItem per stock entry. It keeps no
 * state of its own. The search text, the per-item usage inputs and whether saving is allowed all
 * come from the caller, and each edit goes back through the callbacks. The caller must therefore
 * pass the updated values back in before the screen changes.
 */
package snr.keikopos.ui2.transaksi

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.db.entities.StockEntity
import snr.keikopos.global.style.isGlassStyle
import snr.keikopos.ui2.components.ErpButton
import snr.keikopos.ui2.components.ErpPillTone
import snr.keikopos.ui2.components.ErpSearchField
import snr.keikopos.ui2.components.ErpStatusPill
import snr.keikopos.ui2.theme.rememberErpColors

@Composable
fun StockUsageWorkspaceView(
    listStock: List<StockEntity>,
    searchQuery: String,
    onSearchQueryChange: (String) -> Unit,
    usageInputs: Map<String, String>,
    onUsageChange: (String, String) -> Unit,
    onSimpan: () -> Unit,
    canSimpan: Boolean,
    modifier: Modifier = Modifier
) {
    val colors = rememberErpColors()
    val glassMode = isGlassStyle()

    // In glass style the opaque bgCanvas background is left out so that what lies behind shows
    // through; otherwise the canvas colour fills the screen.
    Column(
        modifier = modifier
            .fillMaxSize()
            .then(if (glassMode) Modifier else Modifier.background(colors.bgCanvas))
    ) {
        // Tool bar
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .then(if (glassMode) Modifier else Modifier.background(colors.bgSurface))
                .padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            ErpSearchField(
                query = searchQuery,
                onQueryChange = onSearchQueryChange,
                placeholder = "Cari kode atau nama barang...",
                modifier = Modifier.weight(1f),
                onClear = { onSearchQueryChange("") }
            )
            // The count is the size of listStock as passed in, so it shows the filtered count only
            // if the caller filters the list by the query.
            ErpStatusPill("${listStock.size} Barang", tone = ErpPillTone.INFO)
            ErpButton(
                text = "Simpan",
                onClick = onSimpan,
                enabled = canSimpan,
                compact = true
            )
        }

        // The header weights 1, 0.8, 0.8 and 1 add up to 3.6, so BARANG and PAKAI each take about
        // 28% of the row and the two stock columns about 22% each.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            KepalaSel("BARANG", 1f, colors.textMuted)
            KepalaSel("STOK", 0.8f, colors.textMuted, kanan = true)
            KepalaSel("TERPAKAI", 0.8f, colors.textMuted, kanan = true)
            KepalaSel("PAKAI", 1f, colors.textMuted, kanan = true)
        }

        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 8.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            // LazyColumn keys must be unique; the key is kode, or the id as text when kode is
            // null, so a repeated kode would collide.
            items(listStock, key = { it.kode ?: it.id.toString() }) { brg ->
                StockUsageItem(
                    brg = brg,
                    usageInputs = usageInputs,
                    colors = colors,
                    onUsageChange = onUsageChange
                )
            }
        }
    }
}

/**
 * It is an extension on RowScope so that weight() can size the cell within its parent Row; kanan
 * switches the text alignment from Start to End.
 */
@Composable
private fun RowScope.KepalaSel(teks: String, bobot: Float, warna: androidx.compose.ui.graphics.Color, kanan: Boolean = false) {
    Text(
        text = teks,
        modifier = Modifier.weight(bobot).padding(horizontal = 4.dp),
        color = warna,
        textAlign = if (kanan) androidx.compose.ui.text.style.TextAlign.End else androidx.compose.ui.text.style.TextAlign.Start,
        maxLines = 1,
        style = MaterialTheme.typography.labelSmall
    )
}
