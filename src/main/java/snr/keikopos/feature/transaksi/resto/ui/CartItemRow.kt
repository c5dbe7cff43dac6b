/*
 * Renders one read-only resto cart line. A left column stacks the item name, an optional note and
 * a "qty × unit price" line, and the right side shows the line subtotal, both formatted with
 * formatCurrency. Nothing in it changes the item.
 */
package snr.keikopos.feature.transaksi.resto.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.keikopos.feature.transaksi.resto.CartItem
import snr.keikopos.global.formatCurrency

/** Satu baris keranjang resto (hanya tampil): nama, catatan, qty × harga dan subtotalnya. */
@Composable
fun CartItemRow(item: CartItem) {
    Row(Modifier.fillMaxWidth().padding(vertical = 2.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) gives this column all the width the subtotal does not use, so a long name
        // wraps instead of pushing the amount off the row.
        Column(Modifier.weight(1f)) {
            Text(item.namaBarang, style = MaterialTheme.typography.bodySmall, fontWeight = FontWeight.Medium)
            // A note made only of spaces counts as blank and adds no line.
            if (item.catatan.isNotBlank()) Text(item.catatan, style = MaterialTheme.typography.labelSmall)
            Text("${item.qty} × ${formatCurrency(item.harga)}", style = MaterialTheme.typography.labelSmall)
        }
        // The subtotal is computed here as harga × qty, e.g. 12,500 × 3 gives 37,500.
        Text(formatCurrency(item.harga * item.qty), style = MaterialTheme.typography.bodySmall)
    }
}
