/*
 * Renders sales order headers (JualOrderHeadEntity) four ways: a status badge, a mobile-style
 * card, an empty-list message and a desktop table row. The card and the row compute the same
 * delivered flag: the status is not OPEN once a blank status is read as OPEN and the text is
 * uppercased, or noTrx is non-blank. That flag chooses labels, colors and tooltips. Both embed
 * SalesOrderStatusBadge, which normalizes the status the same way, and each action is an optional
 * callback whose null value hides its button, so the caller decides which actions appear.
 */
package snr.keikopos.feature.transaksi.penjualan.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material.icons.filled.PointOfSale
import androidx.compose.material.icons.filled.Print
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.keikopos.db.entities.JualOrderHeadEntity
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.formatCurrency

/**
 * Shows the order status as a badge whose color and tooltip depend on the normalized status text.
 */
@Composable
fun SalesOrderStatusBadge(status: String, modifier: Modifier = Modifier) {
    // A blank status counts as OPEN and the rest is uppercased, so "open" and "" both become
    // "OPEN"; the text is not trimmed, so surrounding spaces stay part of the key.
    val s = status.ifBlank { "OPEN" }.uppercase()
    // The color set is looked up from the normalized string, so the badge color always matches the
    // label it prints.
    val rona = snr.keikopos.theme.statusRona(s)
    Row(modifier = modifier) {
        // Only TERKIRIM and BATAL have their own tooltip; OPEN and any unrecognized status fall to
        // the not-yet-invoiced text.
        snr.keikopos.global.BadgeBox(
            text = s,
            color = rona.ink,
            tooltip = when (s) {
                "TERKIRIM" -> "Pesanan sudah difakturkan (punya nomor nota)"
                "BATAL" -> "Pesanan dibatalkan"
                else -> "Pesanan belum difakturkan"
            },
            rona = rona,
        )
    }
}

/**
 * Card for one order with two modes: compact is a pick list where a tap selects, and full mode
 * opens the order and can show an action row.
 */
@Composable
fun SalesOrderCard(
    order: JualOrderHeadEntity,
    modifier: Modifier = Modifier,
    compact: Boolean = false,
    onSelect: (() -> Unit)? = null,
    onOpen: (() -> Unit)? = null,
    onFaktur: (() -> Unit)? = null,
    onPrint: (() -> Unit)? = null,
    onDelete: (() -> Unit)? = null,
) {
    // Order dianggap sudah difaktur bila status bukan OPEN atau punya noTrx.
    val delivered = order.status.ifBlank { "OPEN" }.uppercase() != "OPEN" || !order.noTrx.isNullOrBlank()
    // A tap on the card calls onSelect in compact mode and onOpen otherwise, so a compact card
    // ignores onOpen for its main click.
    CommonSurfaceCard(
        modifier = modifier.fillMaxWidth().padding(vertical = CommonUiDimens.spacingXXs),
        onClick = if (compact) onSelect else onOpen,
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(CommonUiDimens.spacingMd)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Weight 1 lets the text column take all width the status badge leaves free,
                // keeping the badge at the right edge.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = order.noOrder,
                        color = MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.labelLarge,
                    )
                    // Only null is replaced: a null customer shows "000" and a null name shows
                    // "UMUM", but an empty string is printed as it is.
                    Text(
                        text = "${order.customer ?: "000"} — ${order.namaCustomer ?: "UMUM"}",
                        color = MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    // Unlike the delivered flag, this line looks only at noTrx, so an order with
                    // status BATAL and no noTrx still reads "Belum difakturkan" here.
                    Text(
                        text = order.noTrx?.takeIf { it.isNotBlank() }?.let { "Nota: $it" } ?: "Belum difakturkan",
                        color = if (order.noTrx.isNullOrBlank()) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
                SalesOrderStatusBadge(status = order.status)
            }
            Spacer(modifier = Modifier.height(CommonUiDimens.spacingXs))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                // take(10) keeps only the first ten characters of tanggal, so a date-time string
                // is cut down to its leading date part; a null tanggal shows "-".
                Text(
                    text = "Order ${order.tanggal?.take(10) ?: "-"}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
                Text(
                    text = "Kirim ${order.tglKirim ?: "-"}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            // The line appears only when at least one of salesman or lokasi is non-blank, so the
            // card does not reserve an empty row.
            if (!order.salesman.isNullOrBlank() || !order.lokasi.isNullOrBlank()) {
                Spacer(modifier = Modifier.height(CommonUiDimens.spacingXXs))
                Text(
                    text = buildString {
                        // Salesman text goes first when present; a blank salesman is skipped
                        // exactly like a null one.
                        order.salesman?.takeIf { it.isNotBlank() }?.let { append("Sales: $it") }
                        order.lokasi?.takeIf { it.isNotBlank() }?.let {
                            // The separator is added only when something was written before it.
                            // Salesman "S1" with lokasi "G1" gives "Sales: S1  ·  Gudang: G1", and
                            // lokasi alone gives "Gudang: G1".
                            if (isNotEmpty()) append("  ·  ")
                            append("Gudang: $it")
                        }
                    },
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            Spacer(modifier = Modifier.height(CommonUiDimens.spacingXs))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Follows the delivered flag rather than noTrx. Status BATAL with a null noTrx is
                // delivered, so this line reads "No. faktur -" while the Nota line above still
                // reads "Belum difakturkan".
                Text(
                    text = if (delivered) "No. faktur ${order.noTrx ?: "-"}" else "Belum difakturkan",
                    color = if (delivered) MaterialTheme.colorScheme.tertiary else MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
                Text(
                    text = formatCurrency(order.total),
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleSmall,
                )
            }
            // The action row needs full mode and at least one of onFaktur, onPrint or onDelete;
            // onOpen alone never brings it up, so the edit button then relies on a tap on the
            // card.
            if (!compact && (onFaktur != null || onPrint != null || onDelete != null)) {
                Spacer(modifier = Modifier.height(CommonUiDimens.spacingXs))
                HorizontalDivider(
                    color = snr.keikopos.theme.garisLembut(MaterialTheme.colorScheme.outline),
                )
                Spacer(modifier = Modifier.height(CommonUiDimens.spacingXs))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Buttons are added in a fixed order (open, faktur, print, delete) and packed
                    // to the right, and a null callback leaves its slot out.
                    if (onOpen != null) {
                        snr.keikopos.global.CustomIconButton(
                            icon = Icons.Default.Edit,
                            onClick = onOpen,
                            contentDescription = "Buka",
                            size = 32.dp,
                            tooltip = if (delivered) "Lihat Sales Order (sudah difakturkan — read-only)" else "Buka & edit Sales Order",
                        )
                    }
                    if (onFaktur != null) {
                        snr.keikopos.global.CustomIconButton(
                            icon = Icons.Default.PointOfSale,
                            onClick = onFaktur,
                            contentDescription = "Fakturkan",
                            tint = MaterialTheme.colorScheme.tertiary,
                            size = 32.dp,
                            tooltip = "Buat faktur dari Sales Order ini",
                        )
                    }
                    if (onPrint != null) {
                        snr.keikopos.global.CustomIconButton(
                            icon = Icons.Default.Print,
                            onClick = onPrint,
                            contentDescription = "Cetak",
                            size = 32.dp,
                            tooltip = "Cetak Surat Pesanan",
                        )
                    }
                    if (onDelete != null) {
                        snr.keikopos.global.CustomIconButton(
                            icon = Icons.Default.Delete,
                            onClick = onDelete,
                            contentDescription = "Hapus",
                            tint = MaterialTheme.colorScheme.error,
                            size = 32.dp,
                            tooltip = "Hapus Sales Order (hanya status OPEN)",
                        )
                    }
                }
            }
            // Varian mode-pilih: tombol untuk memfakturkan order yang belum difaktur.
            if (compact && !delivered) {
                // Drawn only in compact mode for orders that are not yet delivered; a delivered
                // order in the pick list gets no invoice prompt, although a tap on the card still
                // calls onSelect.
                Spacer(modifier = Modifier.height(CommonUiDimens.spacingXs))
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    snr.keikopos.global.CustomIconButton(
                        icon = Icons.Default.LocalShipping,
                        onClick = { onSelect?.invoke() },
                        contentDescription = "Pilih",
                        tint = MaterialTheme.colorScheme.tertiary,
                        size = 28.dp,
                        tooltip = "Fakturkan Sales Order ini",
                    )
                    Text(
                        text = "Ketuk untuk fakturkan",
                        color = MaterialTheme.colorScheme.tertiary,
                        style = MaterialTheme.typography.labelSmall,
                        modifier = Modifier.padding(start = CommonUiDimens.spacingXs),
                    )
                }
            }
        }
    }
}

/**
 * Centered message for an empty list; widthIn caps the text at 320 dp so long messages wrap
 * instead of spanning wide screens.
 */
@Composable
fun SalesOrderEmptyState(message: String, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier.fillMaxWidth().padding(CommonUiDimens.spacingLg),
        verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = message,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier.widthIn(max = 320.dp),
        )
    }
}

// Baris Sales Order bergaya ERP (tampilan tabel desktop).
@Composable
fun SalesOrderRowErp(
    order: JualOrderHeadEntity,
    modifier: Modifier = Modifier,
    onOpen: (() -> Unit)? = null,
    onFaktur: (() -> Unit)? = null,
    onPrint: (() -> Unit)? = null,
    onDelete: (() -> Unit)? = null,
) {
    val c = snr.keikopos.ui2.theme.rememberErpColors()
    // Same delivered rule as in SalesOrderCard; the two copies must change together or the card
    // and the row will disagree on read-only labels.
    val delivered = order.status.ifBlank { "OPEN" }.uppercase() != "OPEN" || !order.noTrx.isNullOrBlank()
    // Modifier order matters: clip comes before background so the fill gets rounded corners, and
    // clickable comes before padding so the padded area also responds to a tap. The click is
    // enabled only when onOpen is non-null.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(c.bgSurface)
            .clickable(enabled = onOpen != null) { onOpen?.invoke() }
            .padding(horizontal = 10.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weights 1.1, 0.9 and 1 split the width left over after the fixed 120 dp total and the
        // unweighted button group, so these three columns line up from row to row only while every
        // row uses the same weights.
        Column(modifier = Modifier.weight(1.1f)) {
            Text(
                text = order.noOrder,
                color = c.accentPrimary,
                style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Bold),
                maxLines = 1,
            )
            Text(
                text = "${order.customer ?: "000"} — ${order.namaCustomer ?: "UMUM"}",
                color = c.textSecondary,
                style = MaterialTheme.typography.labelSmall,
                maxLines = 1,
            )
        }
        Column(modifier = Modifier.weight(0.9f)) {
            Text(
                text = "Order ${order.tanggal?.take(10) ?: "-"}",
                color = c.textMuted,
                style = MaterialTheme.typography.labelSmall,
                maxLines = 1,
            )
            // Shows "-" when salesman is null or blank, so the column keeps two lines of height in
            // every row.
            Text(
                text = order.salesman?.takeIf { it.isNotBlank() }?.let { "Sales: $it" } ?: "-",
                color = c.textMuted, style = MaterialTheme.typography.labelSmall, maxLines = 1,
            )
        }
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = order.noTrx?.takeIf { it.isNotBlank() }?.let { "Nota: $it" } ?: "Belum difakturkan",
                color = if (order.noTrx.isNullOrBlank()) c.textMuted else c.accentPrimary,
                style = MaterialTheme.typography.labelSmall,
                maxLines = 1,
            )
            SalesOrderStatusBadge(status = order.status)
        }
        // The fixed width and end alignment keep amounts right-aligned in one column across rows.
        Text(
            text = formatCurrency(order.total),
            modifier = Modifier.width(120.dp),
            color = c.textPrimary,
            textAlign = androidx.compose.ui.text.style.TextAlign.End,
            maxLines = 1,
            style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Bold),
        )
        // Unlike the card, the row shows whichever buttons have callbacks, onOpen included, with
        // no rule requiring another action.
        Row(
            horizontalArrangement = Arrangement.spacedBy(2.dp),
            verticalAlignment = Alignment.Top,
        ) {
            if (onOpen != null) {
                snr.keikopos.ui2.components.ErpIconButton(
                    icon = Icons.Default.Edit,
                    contentDescription = if (delivered) "Lihat Sales Order (sudah difakturkan)" else "Buka & edit Sales Order",
                    onClick = onOpen,
                    variant = snr.keikopos.ui2.components.ErpButtonVariant.SECONDARY,
                    tooltip = if (delivered) "Lihat Sales Order (sudah difakturkan — read-only)" else "Buka & edit Sales Order",
                )
            }
            if (onFaktur != null) {
                snr.keikopos.ui2.components.ErpIconButton(
                    icon = Icons.Default.PointOfSale,
                    contentDescription = "Buat faktur dari Sales Order ini",
                    onClick = onFaktur,
                    variant = snr.keikopos.ui2.components.ErpButtonVariant.PRIMARY,
                    tooltip = "Buat faktur dari Sales Order ini",
                )
            }
            if (onPrint != null) {
                snr.keikopos.ui2.components.ErpIconButton(
                    icon = Icons.Default.Print,
                    contentDescription = "Cetak Surat Pesanan",
                    onClick = onPrint,
                    variant = snr.keikopos.ui2.components.ErpButtonVariant.SECONDARY,
                    tooltip = "Cetak Surat Pesanan",
                )
            }
            if (onDelete != null) {
                snr.keikopos.ui2.components.ErpIconButton(
                    icon = Icons.Default.Delete,
                    contentDescription = "Hapus Sales Order",
                    onClick = onDelete,
                    variant = snr.keikopos.ui2.components.ErpButtonVariant.DANGER,
                    tooltip = "Hapus Sales Order",
                )
            }
        }
    }
}
