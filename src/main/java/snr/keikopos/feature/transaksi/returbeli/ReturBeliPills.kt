/*
 * Renders a set of status pills inside a flow row that summarise one head item, emitting each pill
 * only when its field carries a value. The checks run in a fixed order, so pills appear as method,
 * cash, non-cash, tax, user, then BG number. A null, blank, zero or negative field skips its pill.
 */
package snr.keikopos.feature.transaksi.returbeli

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import snr.keikopos.global.formatCurrency
import snr.keikopos.models.ReturBeliHeadModel

internal class ReturBeliPills(
    private val item: ReturBeliHeadModel,
) : @Composable (FlowRowScope) -> Unit {
    @Composable
    override fun invoke(scope: FlowRowScope) {
        if (!item.metodeBayar.isNullOrBlank()) {
            snr.keikopos.ui2.components.ErpStatusPill(text = "Metode: ${item.metodeBayar}", tone = snr.keikopos.ui2.components.ErpPillTone.NEUTRAL, contentDescription = "Metode pembayaran retur beli")
        }
        // A null amount is treated as 0.0, so null, zero and negative tunai all hide this pill.
        if ((item.tunai ?: 0.0) > 0.0) {
            snr.keikopos.ui2.components.ErpStatusPill(text = "Tunai: ${formatCurrency(item.tunai)}", tone = snr.keikopos.ui2.components.ErpPillTone.SUCCESS, contentDescription = "Nilai retur beli yang dibayar tunai")
        }
        if ((item.nonTunai ?: 0.0) > 0.0) {
            // The bankBG suffix is appended in parentheses only when non-blank, e.g. bankBG "X"
            // gives "Non-Tunai: <amount> (X)", while null or blank adds nothing.
            snr.keikopos.ui2.components.ErpStatusPill(text = "Non-Tunai: ${formatCurrency(item.nonTunai)}${item.bankBG?.takeIf { it.isNotBlank() }?.let { " ($it)" }.orEmpty()}", tone = snr.keikopos.ui2.components.ErpPillTone.INFO, contentDescription = "Nilai retur beli yang dibayar non-tunai (kartu/transfer/QRIS)")
        }
        // Same null-as-zero rule as tunai applies to ppnRpt.
        if ((item.ppnRpt ?: 0.0) > 0.0) {
            snr.keikopos.ui2.components.ErpStatusPill(text = "PPN: ${formatCurrency(item.ppnRpt)}", tone = snr.keikopos.ui2.components.ErpPillTone.WARNING, contentDescription = "PPN retur beli")
        }
        // Text fields use isNullOrBlank, so whitespace-only values are skipped like null.
        if (!item.createdBy.isNullOrBlank()) {
            snr.keikopos.ui2.components.ErpStatusPill(text = "Kasir: ${item.createdBy}", tone = snr.keikopos.ui2.components.ErpPillTone.NEUTRAL, contentDescription = "Pengguna yang mencatat retur beli")
        }
        if (!item.noBG.isNullOrBlank()) {
            snr.keikopos.ui2.components.ErpStatusPill(text = "BG: ${item.noBG}", tone = snr.keikopos.ui2.components.ErpPillTone.NEUTRAL, contentDescription = "Nomor bilyet giro pembayaran")
        }
    }
}
