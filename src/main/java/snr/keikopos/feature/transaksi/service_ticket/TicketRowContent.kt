/*
 * Draws one service-ticket row: the ticket number with a status badge on top, the device label
 * below, and a Diagnostik button on the right. The constructor only stores the view model, ticket
 * and label. Calling the object as a composable reads them to build the layout. The button sends
 * the same ticket to selectTicket, the same call SelectTicketAction makes.
 */
package snr.keikopos.feature.transaksi.service_ticket

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.keikopos.db.entities.ServiceTicketEntity
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CustomButton

internal class TicketRowContent(
    private val viewModel: DiagnostikViewModel,
    private val ticket: ServiceTicketEntity,
    private val devLabel: String,
) {
    @Composable
    operator fun invoke() {
        Row(
            modifier = Modifier.padding(12.dp).fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1f gives this text column whatever width the button leaves, so the button
            // keeps its own size on the right.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        ticket.noTicket,
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold,
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    // The badge text and its color both come from the same status string, with
                    // statusColor choosing the color.
                    BadgeBox(
                        text = ticket.status,
                        color = statusColor(ticket.status)
                    )

                }
                Text(
                    devLabel,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )

            }
            // With fillMaxWidth false and a 110.dp minimum, the button is at least 110.dp wide and
            // otherwise sizes to its text instead of stretching across the row.
            CustomButton(
                text = "Diagnostik",
                onClick = { viewModel.selectTicket(ticket) },
                modifier = Modifier
                    .widthIn(min = 110.dp),
                fillMaxWidth = false
            )
        }
    }
}
