/*
 * Wraps PecahStockViewModel.onTampilkanYangDihapusChange as a Boolean-to-Unit function and passes
 * the tampilkan flag straight through.
 */
package snr.keikopos.ui2.transaksi

import snr.keikopos.feature.transaksi.pecah_stock.PecahStockViewModel

private class PecahStockShowDeletedFunction(
    private val viewModel: PecahStockViewModel,
) : Function1<Boolean, Unit> {
    override fun invoke(tampilkan: Boolean) {
        viewModel.onTampilkanYangDihapusChange(tampilkan)
    }
}
