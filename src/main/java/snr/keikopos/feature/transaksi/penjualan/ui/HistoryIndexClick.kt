/*
 * Click handler that passes the row's original index to action and ignores negative indexes.
 */
package snr.keikopos.feature.transaksi.penjualan.ui

private class HistoryIndexClick(
    private val idxAsli: Int,
    private val action: (Int) -> Unit
) : () -> Unit {
    override fun invoke() {
        if (idxAsli >= 0) action(idxAsli)
    }
}
