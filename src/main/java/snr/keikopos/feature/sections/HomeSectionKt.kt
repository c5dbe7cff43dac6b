package snr.keikopos.feature.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.CustomOutlinedButton
import snr.keikopos.models.STAND_ALONETransaction
import snr.keikopos.theme.errorSoft

// Pending-sync summary: header with the sync button, up to five pending transactions
// and a button that opens the full list.
@Composable
private fun HomeSTAND_ALONETransactions(
    isSyncing: Boolean,
    onSyncNow: () -> Unit,
    items: List<STAND_ALONETransaction>,
    onLihatSemua: () -> Unit
) {
    Column(modifier = Modifier.padding(CommonUiDimens.spacingMd)) {

        /* ================= HEADER ================= */
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = "Perlu Dikirim",
                    style = MaterialTheme.typography.titleMedium,
                    color = errorSoft
                )
                // Uses the full list size, not the five rows shown. With an empty list it reads 0
                // and the table shows only its header.
                Text(
                    text = "Ada ${items.size} transaksi belum sinkron.",
                    style = MaterialTheme.typography.bodySmall
                )
            }

            // Disabling the button while syncing keeps a second tap from starting another sync
            // before the current one ends.
            CustomIconButton(
                icon = Icons.Default.Sync,
                onClick = onSyncNow,
                size = 40.dp,
                isLoading = isSyncing,
                enabled = !isSyncing,
                contentDescription = "Sinkronisasi data sekarang",
                hint = "Sync Now"
            )
        }

        Spacer(modifier = Modifier.height(CommonUiDimens.spacingMd))

        /* ================= TABLE CONTENT ================= */
        Column {

            // Table Header
            Row(
                modifier = Modifier
                    .padding(vertical = 4.dp)
            ) {
                // The header weights 1, 1.5 and 2 must match the row weights below, or the header
                // columns will not line up with the item columns.
                Text(
                    text = "id",
                    style = MaterialTheme.typography.labelSmall,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f)
                )
                Text(
                    text = "Tipe",
                    style = MaterialTheme.typography.labelSmall,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1.5f)
                )
                Text(
                    text = "Status",
                    style = MaterialTheme.typography.labelSmall,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.End,
                    modifier = Modifier.weight(2f)
                )
            }

            HorizontalDivider()

            // Table Items (Limit to 5)
            items.take(5).forEach { tx ->
                Row(
                    modifier = Modifier
                        .padding(vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Same weight as the "id" header column, so the id and its retry count stay in
                    // that column.
                    Column(modifier = Modifier.weight(1f)) {
                        // Shows at most the last six characters of the id. Shorter ids are shown
                        // whole, and takeLast never throws on them.
                        Text(
                            text = tx.id.takeLast(6),
                            style = MaterialTheme.typography.bodySmall
                        )
                        // The retry count appears only once a send has been tried, so a fresh item
                        // takes a single line.
                        if (tx.attempts > 0) {
                            Text(
                                text = "Try: ${tx.attempts}",
                                style = MaterialTheme.typography.labelSmall.copy(fontSize = 9.sp),
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                    }
                    Text(
                        text = tx.type,
                        style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier.weight(1.5f)
                    )

                    // Status column with Badge
                    Row(
                        modifier = Modifier.weight(2f),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Only "Failed" and "Syncing" get their own colour. Any other status
                        // string, including unexpected ones, falls back to amber.
                        BadgeBox(
                            text = tx.status,
                            color = when (tx.status) {
                                "Failed" -> errorSoft
                                "Syncing" -> MaterialTheme.colorScheme.primary
                                else -> Color(0xFFFFA000)
                            },
                            contentDescription = "Status antrean kirim ke server"
                        )
                    }
                }
            }

            // Counts what take(5) left out. With 8 pending items, 5 rows are drawn and this reads
            // "...dan 3 lainnya". With 5 or fewer, nothing is shown.
            if (items.size > 5) {
                Text(
                    text = "...dan ${items.size - 5} lainnya",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(top = 4.dp)
                )
            }

            CustomOutlinedButton(
                label = "Lihat semua",
                onClick = onLihatSemua,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = CommonUiDimens.spacingSm),
                outlined = true,
                contentDescription = "Buka daftar lengkap transaksi yang belum terkirim"
            )
        }
    }
}
