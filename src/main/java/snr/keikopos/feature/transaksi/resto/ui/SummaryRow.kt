/*
 * Draws one label and amount line of a resto bill summary, with the label at the left and the
 * formatted value pushed right by SpaceBetween. isBold switches both texts together to the larger
 * bold style used for totals.
 */
package snr.keikopos.feature.transaksi.resto.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.keikopos.global.formatCurrency

/** Satu baris rincian tagihan resto: [label] di kiri, [value] rupiah di kanan; [isBold] untuk baris total. */
@Composable
fun SummaryRow(label: String, value: Double, isBold: Boolean = false) {
    // Style and weight are chosen once so label and value always match, e.g. isBold false gives
    // bodySmall with normal weight.
    val gaya = if (isBold) MaterialTheme.typography.bodyMedium else MaterialTheme.typography.bodySmall
    val tebal = if (isBold) FontWeight.Bold else FontWeight.Normal
    Row(Modifier.fillMaxWidth().padding(vertical = 1.dp), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, style = gaya, fontWeight = tebal)
        Text(formatCurrency(value), style = gaya, fontWeight = tebal)
    }
}
