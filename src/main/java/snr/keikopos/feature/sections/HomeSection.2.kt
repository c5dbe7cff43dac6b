package snr.keikopos.feature.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.models.STAND_ALONETransaction

// ── Ringkasan Transaksi STAND_ALONE ──────────────────────────────────────────

@Composable
private fun HomeSTAND_ALONETransactions(
    items: List<STAND_ALONETransaction>,
    isSyncing: Boolean,
    onSyncNow: () -> Unit,
    onLihatSemua: () -> Unit
) {
    // An empty list renders nothing at all, not even an empty card, so the home screen shows this
    // section only while transactions are still queued.
    if (items.isEmpty()) return
    CommonSurfaceCard(
        modifier = Modifier.fillMaxWidth()
    ) {
        // Header: status sinkronisasi + tombol sync manual + aksi lihat semua.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // With fill = false, the title column may shrink to leave room for the action buttons,
            // but it is not stretched to fill the row.
            Column(modifier = Modifier.weight(1f, fill = false)) {
                KasirText(
                    text = "Transaksi STAND_ALONE",
                    style = MaterialTheme.typography.titleMedium,
                    color = Slate900,
                    fontWeight = FontWeight.Bold
                )
                Spacer(modifier = Modifier.height(2.dp))
                // While syncing, this line replaces the pending count with a progress message and
                // switches to the accent color.
                KasirText(
                    text = if (isSyncing) "Sinkronisasi antrean…"
                    else "${items.size} transaksi menunggu disinkronkan",
                    style = MaterialTheme.typography.labelSmall,
                    color = if (isSyncing) Teal700 else Slate500,
                    fontWeight = FontWeight.SemiBold
                )
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The button is disabled while isSyncing is true, so this UI cannot start a second
                // sync while one is running.
                OutlinedButton(
                    onClick = onSyncNow,
                    enabled = !isSyncing,
                    shape = PosComponentShapes.actionPill,
                    contentPadding = PaddingValues(horizontal = 12.dp, vertical = 6.dp)
                ) {
                    KasirIcon(
                        imageVector = Icons.Default.Sync,
                        contentDescription = "Sinkronkan sekarang",
                        tint = if (isSyncing) Slate400 else Teal600,
                        modifier = Modifier.size(14.dp)
                    )
                    Spacer(modifier = Modifier.width(6.dp))
                    KasirText(
                        text = if (isSyncing) "Sync…" else "Sync",
                        style = MaterialTheme.typography.labelSmall,
                        color = if (isSyncing) Slate400 else Teal600,
                        fontWeight = FontWeight.Bold
                    )
                }
                PosHoverTextButton(
                    label = "Lihat Semua",
                    onClick = onLihatSemua,
                    compact = true
                )
            }
        }

        Spacer(modifier = Modifier.height(12.dp))

        // Daftar preview ringkas: 3 baris pertama.
        items.take(3).forEach { tx ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 4.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The reference takes the remaining width, so a long reference yields space before
                // the total does.
                KasirText(
                    text = tx.referensi,
                    style = MaterialTheme.typography.labelMedium,
                    color = Slate700,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.weight(1f)
                )
                Spacer(modifier = Modifier.width(8.dp))
                KasirText(
                    text = formatRupiah(tx.total),
                    style = MaterialTheme.typography.labelMedium,
                    color = Slate900,
                    fontWeight = FontWeight.Bold
                )
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 6.dp),
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // This uses the same weight as the row above, so the item count lines up under the
                // reference and the timestamp under the total.
                KasirText(
                    text = "${tx.jumlahItem} item",
                    style = MaterialTheme.typography.labelSmall,
                    color = Slate500,
                    modifier = Modifier.weight(1f)
                )
                Spacer(modifier = Modifier.width(8.dp))
                KasirText(
                    text = formatTimestamp(tx.waktuTransaksi),
                    style = MaterialTheme.typography.labelSmall,
                    color = Slate500
                )
            }
        }

        // The row counts only the transactions not previewed above, e.g. 5 queued items show 3
        // rows plus "+2 transaksi lainnya".
        if (items.size > 3) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center
            ) {
                KasirText(
                    text = "+${items.size - 3} transaksi lainnya",
                    style = MaterialTheme.typography.labelSmall,
                    color = Slate400
                )
            }
        }
    }
}

// ── Ringkasan Notifikasi Admin ───────────────────────────────────────────────

@Composable
private fun HomeNotificationList(
    items: List<NotificationItem>,
    onBuka: (String) -> Unit
) {
    // Unlike the transaction summary, there is no empty check here, so an empty list still draws
    // an empty card.
    CommonSurfaceCard(
        modifier = Modifier.fillMaxWidth()
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Only "Error" and "Warning" map to their own colors. Any other or unknown accentColor
            // string falls back to Teal600.
            items.forEach { item ->
                val accentColor = when (item.accentColor) {
                    "Error" -> ErrorColor
                    "Warning" -> Orange700
                    else -> Teal600
                }

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Top
                ) {
                    // The 18dp tinted circle holds a 12dp icon, leaving 3dp of tint visible on
                    // each side.
                    Surface(
                        color = accentColor.copy(alpha = 0.12f),
                        shape = PosComponentShapes.indicatorDot,
                        modifier = Modifier.size(18.dp)
                    ) {
                        Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = Alignment.Center
                        ) {
                            // The notification title doubles as the icon's accessibility
                            // description.
                            KasirIcon(
                                imageVector = notificationIcon(item.icon),
                                contentDescription = item.title,
                                tint = accentColor,
                                modifier = Modifier.size(12.dp)
                            )
                        }
                    }

                    Column(modifier = Modifier.weight(1f)) {
                        KasirText(
                            text = item.title,
                            style = MaterialTheme.typography.labelMedium,
                            color = Slate900,
                            fontWeight = FontWeight.SemiBold
                        )
                        Spacer(modifier = Modifier.height(2.dp))
                        KasirText(
                            text = item.subtitle,
                            style = MaterialTheme.typography.labelSmall,
                            color = Slate500
                        )
                    }

                    // The "Baru" pill is drawn only for unread items and reuses the item's accent
                    // color as its background.
                    if (item.isUnread) {
                        Spacer(modifier = Modifier.width(8.dp))
                        Surface(
                            color = accentColor,
                            shape = PosComponentShapes.statusPill
                        ) {
                            KasirText(
                                text = "Baru",
                                color = Surface,
                                style = MaterialTheme.typography.labelSmall,
                                modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp)
                            )
                        }
                    }
                }

                // CTA khusus untuk notifikasi kontribusi PPOB.
                if (item.id == "ppob-impact" && item.ctaLabel != null && item.moduleKey != null) {
                    // The CTA appears only when the id is exactly "ppob-impact" and both ctaLabel
                    // and moduleKey are non-null. Those null checks let both values be passed on
                    // as non-null.
                    Row(
                        modifier = Modifier
                            .padding(start = 26.dp)
                            .fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        PosHoverTextButton(
                            label = item.ctaLabel,
                            onClick = { onBuka(item.moduleKey) },
                            compact = true
                        )
                    }
                }

                // The divider goes between notifications, not after the final one. An empty list
                // never reaches items.last(), because forEach does not run.
                if (item != items.last()) {
                    HorizontalDivider(color = BorderColor.copy(alpha = 0.6f))
                }
            }
        }
    }
}
