package snr.keikopos.feature.transaksi.penjualan.ui

internal class PenjualanHistoryAction2(
    private val action: (Int) -> Unit,
    private val index: Int
) : () -> Unit {
    /**
     * Passes the index captured at construction to action.
     */
    override fun invoke() { action(index) }
}
