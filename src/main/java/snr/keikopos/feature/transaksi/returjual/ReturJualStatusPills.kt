/*
 * Renders one retur jual record's details as status pills inside a FlowRow. Each pill appears only
 * when its field holds a usable value: text fields must be non-blank, and amounts must be above
 * zero, with null read as 0.0. The pills keep a fixed order: method, cash, non-cash, PPN, cashier,
 * BG.
 */
package snr.keikopos.feature.transaksi.returjual

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import snr.keikopos.global.formatCurrency
import snr.keikopos.models.ReturJualHeadModel
import snr.keikopos.ui2.components.ErpPillTone
import snr.keikopos.ui2.components.ErpStatusPill

class ReturJualStatusPills(private val item: ReturJualHeadModel) {
    /**
     * Content is an extension on FlowRowScope, so it can only be called from inside a FlowRow
     * content lambda.
     */
    @Composable
    fun FlowRowScope.Content() {
        if (!item.metodeBayar.isNullOrBlank()) {
            ErpStatusPill(
                text = "Metode: ${item.metodeBayar}",
                tone = ErpPillTone.NEUTRAL,
                contentDescription = "Metode pembayaran retur jual"
            )
        }
        // A null tunai counts as 0.0, so it shows no pill, and a zero or negative amount is
        // skipped too.
        if ((item.tunai ?: 0.0) > 0.0) {
            ErpStatusPill(
                text = "Tunai: ${item.tunai.formatCurrency()}",
                tone = ErpPillTone.SUCCESS,
                contentDescription = "Nilai retur jual yang dibayar tunai"
            )
        }
        if ((item.nonTunai ?: 0.0) > 0.0) {
            val bank = item.bank
            // The bank name is added in parentheses only when it is non-blank. Otherwise the text
            // ends right after the formatted amount.
            ErpStatusPill(
                text = "Non-Tunai: ${item.nonTunai.formatCurrency()}" + 
                       if (!bank.isNullOrBlank()) " ($bank)" else "",
                tone = ErpPillTone.INFO,
                contentDescription = "Nilai retur jual yang dibayar non-tunai (kartu/transfer/QRIS)"
            )
        }
        if ((item.ppnRpt ?: 0.0) > 0.0) {
            ErpStatusPill(
                text = "PPN: ${item.ppnRpt.formatCurrency()}",
                tone = ErpPillTone.WARNING,
                contentDescription = "PPN retur jual"
            )
        }
        if (!item.createdBy.isNullOrBlank()) {
            ErpStatusPill(
                text = "Kasir: ${item.createdBy}",
                tone = ErpPillTone.NEUTRAL,
                contentDescription = "Pengguna yang mencatat retur jual"
            )
        }
        // The BG pill appears for any non-blank noBG, regardless of the payment amounts above.
        if (!item.noBG.isNullOrBlank()) {
            ErpStatusPill(
                text = "BG: ${item.noBG}",
                tone = ErpPillTone.NEUTRAL,
                contentDescription = "Nomor bilyet giro pembayaran"
            )
        }
    }
}
