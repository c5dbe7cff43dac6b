/*
 * Renders a list of items either as a column-based table or as stacked cards, choosing the form
 * from the width its parent allows. ErpGridColumn describes each table column with a title, a
 * relative weight and a lambda that turns an item into cell text. The same column list also
 * supplies the default card title, which is the first column's text or an empty string when there
 * are no columns. The caller owns selection: it passes the key of the highlighted row and reacts
 * to clicks through onRowClick, while this composable keeps no state of its own.
 */
package snr.keikopos.ui2.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import snr.keikopos.global.DesktopMetrics
import snr.keikopos.ui2.theme.rememberErpColors

/** Satu kolom tabel layar kerja: [value] teks sel baris, [weightRatio] lebar relatif. */
class ErpGridColumn<T>(
    val key: String,
    val title: String,
    val weightRatio: Float = 1f,
    val isNumeric: Boolean = false,
    val alignEnd: Boolean = false,
    val monospace: Boolean = false,
    val value: (T) -> String,
)

/**
 * Daftar data layar kerja: tabel berkolom ([columns]) selebar 600dp ke atas, kartu (judul, subjudul,
 * meta, status) bila lebih sempit. Baris [selectedKey] disorot; klik baris memanggil [onRowClick].
 */
@Composable
fun <T> ErpAdaptiveDataCollection(
    items: List<T>,
    key: (T) -> Any,
    columns: List<ErpGridColumn<T>>,
    selectedKey: Any?,
    onRowClick: (T) -> Unit,
    modifier: Modifier = Modifier,
    emptyMessage: String = "Tidak ada data",
    cardTitle: (T) -> String = { columns.firstOrNull()?.value?.invoke(it).orEmpty() },
    cardSubtitle: ((T) -> String)? = null,
    cardStatus: ((T) -> String)? = null,
    cardMeta: ((T) -> String)? = null,
) {
    val colors = rememberErpColors()
    // Selected rows get the theme's primary colour at 12% alpha, so the row text stays readable
    // over it.
    val sorot = MaterialTheme.colorScheme.primary.copy(alpha = 0.12f)
    BoxWithConstraints(modifier) {
        // The threshold is inclusive: at 600dp the table already shows, and at 599dp the list
        // switches to cards. The header row and its divider exist only in table mode.
        val tabel = maxWidth >= 600.dp
        Column(Modifier.fillMaxSize()) {
            if (tabel) {
                Row(Modifier.fillMaxWidth().padding(horizontal = DesktopMetrics.cellPadX, vertical = 6.dp)) {
                    // Each header cell takes the same weight as its data cells, so the titles line
                    // up with the columns below. Weights must be above zero, or Compose rejects
                    // the layout. With weights 1 and 3, the second column gets three quarters of
                    // the row.
                    columns.forEach { k ->
                        Text(
                            k.title,
                            modifier = Modifier.weight(k.weightRatio),
                            fontWeight = FontWeight.SemiBold,
                            fontSize = DesktopMetrics.fsGrid,
                            color = colors.textSecondary,
                            textAlign = if (k.alignEnd) TextAlign.End else TextAlign.Start,
                        )
                    }
                }
                HorizontalDivider()
            }
            // The empty message sits above the list instead of replacing it, and the empty
            // LazyColumn below still takes the remaining height.
            if (items.isEmpty()) {
                Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
                    Text(emptyMessage, color = colors.textMuted)
                }
            }
            LazyColumn(Modifier.fillMaxWidth().weight(1f)) {
                // Values returned by key must be unique across items, because LazyColumn refuses
                // duplicate keys. The same value is compared with selectedKey using equals to
                // decide the highlight.
                items(items, key = key) { item ->
                    val baris = Modifier.fillMaxWidth()
                        .then(if (key(item) == selectedKey) Modifier.background(sorot) else Modifier)
                        .clickable { onRowClick(item) }
                    if (tabel) {
                        Row(baris.padding(horizontal = DesktopMetrics.cellPadX, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                            // Cells stay on one line and end with an ellipsis, so long values
                            // never grow a row. Numeric columns right-align their cells even when
                            // alignEnd is false, while the header looks only at alignEnd.
                            columns.forEach { k ->
                                Text(
                                    k.value(item),
                                    modifier = Modifier.weight(k.weightRatio),
                                    fontSize = DesktopMetrics.fsGrid,
                                    fontFamily = if (k.monospace) FontFamily.Monospace else null,
                                    textAlign = if (k.alignEnd || k.isNumeric) TextAlign.End else TextAlign.Start,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                )
                            }
                        }
                    } else {
                        // In card mode the text column takes all free width through weight 1,
                        // leaving the status pill at its natural size on the right. Subtitle, meta
                        // and status appear only when their lambdas are given.
                        Row(baris.padding(12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                            Column(Modifier.weight(1f)) {
                                Text(cardTitle(item), fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                                cardSubtitle?.let { Text(it(item), style = MaterialTheme.typography.bodySmall, color = colors.textSecondary) }
                                cardMeta?.let { Text(it(item), style = MaterialTheme.typography.labelSmall, color = colors.textMuted) }
                            }
                            cardStatus?.let { ErpStatusPill(it(item)) }
                        }
                    }
                    HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.4f))
                }
            }
        }
    }
}
