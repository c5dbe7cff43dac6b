/*
 * Renders one service ticket as a padded column. The first row holds the ticket number and its
 * total cost, the next line holds the given device label, and the technician and invoice lines are
 * shown only when those fields hold non-blank text.
 */
package snr.keikopos.feature.transaksi.service_ticket

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.keikopos.db.entities.ServiceTicketEntity
import snr.keikopos.theme.successSoft

@Composable
private fun ServiceTicketItemContent(
    ticket: ServiceTicketEntity,
    devLabel: String
) {
    Column(modifier = Modifier.padding(10.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = ticket.noTicket,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodyMedium
            )
            Spacer(modifier = Modifier.width(8.dp))
            // The "%,.0f" pattern rounds totalBiaya to whole units and adds grouping separators
            // from the device's default format locale. In an English locale, 150000.4 shows as "Rp
            // 150,000".
            Text(
                text = "Rp " + "%,.0f".format(ticket.totalBiaya),
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Medium,
                style = MaterialTheme.typography.bodySmall
            )
        }
        Text(
            text = devLabel,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
        // isNullOrBlank drops the line for null, empty or whitespace-only technician names.
        if (!ticket.teknisi.isNullOrBlank()) {
            Text(
                text = "Teknisi: ${ticket.teknisi}",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }
        // The invoice line appears only when noTrx has non-blank text, and it is drawn in the
        // successSoft colour.
        if (!ticket.noTrx.isNullOrBlank()) {
            Text(
                text = "Invoice: ${ticket.noTrx}",
                color = successSoft,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}
