/*
 * Holds three composable lambdas stored as values rather than declared as functions: a bold
 * six-column header row for a ledger detail table, an account icon tinted with the theme's primary
 * color and given no content description, and a plain "Pilih Akun" label.
 */
package snr.sollero.feature.akuntansi.laporan

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import snr.sollero.global.CommonUiDimens

// UI HEADER TABEL DETAIL
internal val headerTabelDetail: @Composable () -> Unit = {
    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = CommonUiDimens.spacingSm, vertical = CommonUiDimens.spacingXs), verticalAlignment = Alignment.CenterVertically) {
        // The date and transaction-number columns have fixed 80dp widths, so the header keeps the
        // same shape on any screen width.
        Text(text = "Tanggal", fontWeight = FontWeight.Bold, modifier = Modifier.width(80.dp), style = MaterialTheme.typography.labelSmall)
        Text(text = "No.Trx", fontWeight = FontWeight.Bold, modifier = Modifier.width(80.dp), style = MaterialTheme.typography.labelSmall)
        // The description column takes weight 1f inside the Row, so it gets whatever width is left
        // after the five fixed columns (4 × 80dp + 100dp = 420dp) and the horizontal padding.
        Text(text = "Keterangan", fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f), style = MaterialTheme.typography.labelSmall)
        // The amount columns are end-aligned, so their labels sit against the right edge of their
        // cells.
        Text(text = "Debet", fontWeight = FontWeight.Bold, modifier = Modifier.width(80.dp), textAlign = TextAlign.End, style = MaterialTheme.typography.labelSmall)
        Text(text = "Kredit", fontWeight = FontWeight.Bold, modifier = Modifier.width(80.dp), textAlign = TextAlign.End, style = MaterialTheme.typography.labelSmall)
        // The balance column is 100dp, 20dp wider than the debit and credit columns.
        Text(text = "Saldo", fontWeight = FontWeight.Bold, modifier = Modifier.width(100.dp), textAlign = TextAlign.End, style = MaterialTheme.typography.labelSmall)
    }
}

// UI SELECT AKUN
internal val ikonAkun: @Composable () -> Unit = {
    Icon(Icons.Default.AccountBalance, null, tint = MaterialTheme.colorScheme.primary)
}

// UI LABEL AKUN
internal val labelPilihAkun: @Composable () -> Unit = {
    Text("Pilih Akun")
}
