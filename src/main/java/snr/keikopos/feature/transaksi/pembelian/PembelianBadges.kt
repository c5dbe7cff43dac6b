/*
 * Renders a run of BadgeBox labels for one BeliHeadModel inside a FlowRowScope. Each badge appears
 * only when its string field is non-blank or its amount is positive. Null amounts count as zero.
 * The order of the checks below sets the order in which the badges are laid out.
 */
package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatDateTimeString
import snr.keikopos.models.BeliHeadModel

internal class PembelianBadges(
    private val item: BeliHeadModel
) {
    @Composable
    operator fun invoke(scope: FlowRowScope) {
        if (!item.noDo.isNullOrBlank()) {
            BadgeBox("No. DO: ${item.noDo}", MaterialTheme.colorScheme.secondary,
                tooltip = "Nomor delivery order pembelian ini")
        }
        // The jTempo badge needs both a non-blank jTempo and a positive sisa, so a zero or null
        // sisa hides it even when jTempo is set.
        item.jTempo?.takeIf { it.isNotBlank() }?.let { jtempo ->
            if ((item.sisa ?: 0.0) > 0.0) {
                BadgeBox(
                    "Jatuh Tempo: ${formatDateTimeString(jtempo)}",
                    MaterialTheme.colorScheme.error,
                    tooltip = "Jatuh tempo pembayaran faktur pembelian"
                )
            }
        }
        if ((item.sisa ?: 0.0) > 0.0) {
            BadgeBox(
                "Sisa (Hutang): ${formatCurrency(item.sisa)}", MaterialTheme.colorScheme.error,
                tooltip = "Sisa hutang faktur pembelian"
            )
        }
        // Null parts count as zero: tunai 50000.0 with nonTunai null gives bayar 50000.0 and shows
        // a badge, while both null gives 0.0 and no badge.
        val bayar = (item.tunai ?: 0.0) + (item.nonTunai ?: 0.0)
        if (bayar > 0.0) {
            BadgeBox(
                "Dibayar: ${formatCurrency(bayar)}", MaterialTheme.colorScheme.primary,
                tooltip = "Total bayar (tunai + non-tunai) yang tercatat"
            )
        }
        // The bank is appended in parentheses only when it is non-blank, so metodeBayar "A" with
        // bank "B" reads "Bayar: A (B)", and a blank bank leaves only "Bayar: A".
        item.metodeBayar?.takeIf { it.isNotBlank() }?.let {
            BadgeBox(
                "Bayar: $it${
                    item.bank?.takeIf { b -> b.isNotBlank() }?.let { b -> " ($b)" } ?: ""
                }",
                MaterialTheme.colorScheme.secondary,
                tooltip = "Metode pembayaran faktur pembelian"
            )
        }
        if ((item.biayaPerolehan ?: 0.0) > 0.0) {
            BadgeBox("Biaya Perolehan: ${formatCurrency(item.biayaPerolehan)}", MaterialTheme.colorScheme.secondary,
                tooltip = "Ongkir/biaya lain yang dialokasikan (PSAK 14)")
        }
        if (!item.userId.isNullOrBlank()) {
            BadgeBox("Oleh: ${item.userId}", MaterialTheme.colorScheme.secondary,
                tooltip = "Pengguna yang mencatat pembelian")
        }
        if (!item.noBG.isNullOrBlank()) {
            BadgeBox("BG: ${item.noBG}", MaterialTheme.colorScheme.secondary,
                tooltip = "Nomor bilyet giro pembayaran")
        }
    }
}
