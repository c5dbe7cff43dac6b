/*
 * Renders a stock usage table: a fixed header row above a scrolling list with one row per
 * StockEntity, in list order. Each row shows the item name and kode, its current stock, its
 * already-recorded usage (read-only), and a numeric box for new usage. The view keeps no input
 * state of its own. Typed values are read from usageInputs by kode, and every edit is passed to
 * onUsageChange, so the caller must update the map for the box to show new text.
 */
package snr.keikopos.ui2.transaksi

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import snr.keikopos.db.entities.StockEntity
import snr.keikopos.global.formatCurrency
import snr.keikopos.ui2.components.WinUiTextBox
import snr.keikopos.ui2.theme.ErpColorPalette

@Composable
fun StockUsageWorkspaceView(
    stockList: List<StockEntity>,
    usageInputs: Map<String, String>,
    onUsageChange: (String, String) -> Unit,
    searchQuery: String,
    colors: ErpColorPalette,
    modifier: Modifier = Modifier
){
    // Remembered so the scroll position survives recomposition when the caller's usage map changes
    // on each keystroke.
    val listState = rememberLazyListState()

    Column(
        modifier = modifier.fillMaxSize()
    ) {
        // Header Row
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(color = colors.bgSurface)
                .padding(horizontal = 8.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The header weights match the data row weights (1, .8, .8). The three columns split
            // the width left after the fixed input column in a 1 : 0.8 : 0.8 ratio. For example,
            // 260dp left gives 100dp, 80dp and 80dp.
            Text(
                "Nama Item",
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.Bold,
                color = colors.textSecondary
            )
            Text(
                "Stok",
                modifier = Modifier.weight(.8f),
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.Bold,
                color = colors.textSecondary,
                textAlign = TextAlign.End
            )
            Text(
                "Pakai",
                modifier = Modifier.weight(.8f),
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.Bold,
                color = colors.textSecondary,
                textAlign = TextAlign.End
            )
            // This blank space has the same 110dp width as the input Box, so the header labels
            // stay aligned with the data columns.
            Spacer(modifier = Modifier.width(110.dp))
        }

        // Data List
        LazyColumn(state = listState,
            modifier = Modifier.fillMaxWidth().weight(1f)) {
            // Rows are placed by position in stockList. Their order is whatever order the caller
            // passes in.
            items(stockList){ stock ->
                val kode = stock.kode ?: ""
                // A missing entry shows an empty box with the "0" placeholder. A null kode becomes
                // the empty key, and all rows with a null kode read and write that same entry.
                val qtyUsed = usageInputs[kode] ?: ""
                
                // Format helpers
                val formattedStock = "${formatCurrency(stock.stok)} ${stock.satuan ?: "" }"
                // Only a positive used value is shown with its unit. Zero or a negative value
                // shows "-". For example, used 2.5 with satuan "kg" shows the formatCurrency text
                // of 2.5 followed by " kg". A null satuan leaves a trailing space.
                val formattedUsed = if (stock.used > 0.0) {
                    "${formatCurrency(stock.used)} ${stock.satuan ?: "" }"
                } else {
                    "-"
                }

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(colors.bgSurface)
                        .padding(horizontal = 8.dp, vertical = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // 1. Nama Item (Weight 1f)
                    Column(modifier = Modifier.weight(1f)) {
                        // Falls back to the kode when the item has no name, so the row still has a
                        // title.
                        Text(
                            stock.nama ?: kode,
                            color = colors.textPrimary,
                            style = MaterialTheme.typography.bodySmall,
                            fontWeight = FontWeight.Medium,
                            maxLines = 1
                        )
                        Text(
                            kode,
                            color = colors.textMuted,
                            style = MaterialTheme.typography.labelSmall,
                            maxLines = 1
                        )
                    }

                    // 2. Stok
                    Text(
                        formattedStock,
                        modifier = Modifier.weight(.8f),
                        color = colors.textSecondary,
                        style = MaterialTheme.typography.labelSmall,
                        textAlign = TextAlign.End,
                        maxLines = 1
                    )

                    // 3. Pakai (Read-only)
                    Text(
                        formattedUsed,
                        modifier = Modifier.weight(.8f),
                        color = if (stock.used > 0.0) {
                            // Highlighted with the same used > 0.0 test as formattedUsed, so the
                            // colour always matches whether an amount or "-" is shown.
                            colors.accentPrimary
                        } else {
                            colors.textMuted
                        },
                        style = MaterialTheme.typography.labelSmall,
                        textAlign = TextAlign.End,
                        maxLines = 1
                    )

                    // 4. Input
                    Box(modifier = Modifier.width(110.dp)) {
                        // Each change is sent with this row's kode and the raw text, with no
                        // parsing here. Any conversion to a number is left to the caller.
                        WinUiTextBox(
                            value = qtyUsed,
                            onValueChange = { newValue ->
                                onUsageChange(kode, newValue)
                            },
                            placeholder = "0",
                            modifier = Modifier.fillMaxWidth(),
                            numeric = true
                        )
                    }
                }
            }
        }
    }
}
