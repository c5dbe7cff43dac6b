/*
 * Builds the row of summary badges for one sales-history entry. Each BadgeBox appears only when
 * its JualHeadModel field is non-blank or positive, in a fixed order: sales-order number,
 * remaining balance, due date, payment method, final discount, other charges, PPN, then giro
 * number. The error colour marks the balance, due date and discount, and the other badges use the
 * secondary colour.
 */
package snr.keikopos.feature.transaksi.penjualan.ui

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import snr.keikopos.feature.transaksi.penjualan.labelCaraBayarNota
import snr.keikopos.feature.transaksi.penjualan.akunBankNota
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.formatDateTimeString
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.models.JualHeadModel
import snr.keikopos.shared.penjualan.notaMasihBerhutang

private class HistoryBadges(private val item: JualHeadModel) {
    /**
     * This must be called inside a FlowRow, so the badges wrap onto new lines once the width is
     * filled.
     */
    @Composable
    fun FlowRowScope.content() {
        if (!item.noOrder.isNullOrBlank()) {
            BadgeBox(
                text = "No. SO: ${item.noOrder}",
                containerColor = MaterialTheme.colorScheme.secondary,
                contentDescription = "Nomor Sales Order asal faktur ini"
            )
        }
        // A null balance counts as 0.0, so the badge is skipped both for null and for a settled
        // note, while a sisa of 15000.0 produces a Sisa badge.
        if ((item.sisa ?: 0.0) > 0) {
            BadgeBox(
                text = "Sisa: ${formatThousandSeparator(item.sisa)}",
                containerColor = MaterialTheme.colorScheme.error,
                contentDescription = "Sisa tagihan (piutang) faktur ini"
            )
        }
        val jtempo = item.jTempo
        if (!jtempo.isNullOrBlank()) {
            // This prefers sisaFaktur and falls back to sisa only when it is null. The due date is
            // shown only while notaMasihBerhutang returns true for that amount, so a note with a
            // due date but no debt gets no badge.
            val sisaFaktur = item.sisaFaktur ?: item.sisa
            if (notaMasihBerhutang(sisaFaktur)) {
                BadgeBox(
                    text = "Jatuh Tempo: ${jtempo.formatDateTimeString()}",
                    containerColor = MaterialTheme.colorScheme.error,
                    contentDescription = "Jatuh tempo pembayaran faktur ini"
                )
            }
        }
        // A null label from labelCaraBayarNota drops the payment badge entirely. Otherwise the
        // bank label, looked up with a null nonTunai passed as 0.0, is appended in parentheses
        // only when it is not blank.
        labelCaraBayarNota(
            item.metodeBayar,
            item.bayar,
            item.nonTunai,
            item.pointPay
        )?.let { metodeNota ->
            val bankLabel = akunBankNota(item.metodeBayar, item.bank, item.nonTunai ?: 0.0)
            BadgeBox(
                text = "Bayar: $metodeNota" +
                    (if (!bankLabel.isNullOrBlank()) " ($bankLabel)" else ""),
                containerColor = MaterialTheme.colorScheme.secondary,
                contentDescription = "Metode pembayaran faktur ini"
            )
        }
        // Discount, charge and PPN follow the same rule as the balance: null is read as 0.0, and
        // only a positive value yields a badge.
        if ((item.discAkhir ?: 0.0) > 0) {
            BadgeBox(
                text = "Diskon: ${formatThousandSeparator(item.discAkhir)}",
                containerColor = MaterialTheme.colorScheme.error,
                contentDescription = "Potongan akhir faktur"
            )
        }
        if ((item.charge ?: 0.0) > 0) {
            BadgeBox(
                text = "Biaya Lain: ${formatThousandSeparator(item.charge)}",
                containerColor = MaterialTheme.colorScheme.secondary,
                contentDescription = "Biaya tambahan faktur (charge)"
            )
        }
        if ((item.ppnAmount ?: 0.0) > 0) {
            BadgeBox(
                text = "PPN: ${formatThousandSeparator(item.ppnAmount)}",
                containerColor = MaterialTheme.colorScheme.secondary,
                contentDescription = "PPN faktur ini"
            )
        }
        if (!item.noBG.isNullOrBlank()) {
            BadgeBox(
                text = "BG: ${item.noBG}",
                containerColor = MaterialTheme.colorScheme.secondary,
                contentDescription = "Nomor bilyet giro pembayaran"
            )
        }
    }
}
