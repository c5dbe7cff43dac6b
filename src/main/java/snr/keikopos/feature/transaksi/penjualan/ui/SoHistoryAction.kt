/*
 * Two actions for a sales order history entry: OPEN or FAKTUR.
 */
package snr.keikopos.feature.transaksi.penjualan.ui

internal enum class SoHistoryAction {
    OPEN,
    FAKTUR
}
