package snr.keikopos.feature.transaksi.penjualan.ui

// Lambda callback aksi dengan index item
internal class PenjualanHistoryAction(
    private val action: (Int) -> Unit,
    private val index: Int
) : () -> Unit {
    /**
     * Passes the index captured at construction to action.
     */
    override fun invoke() { action(index) }
}
