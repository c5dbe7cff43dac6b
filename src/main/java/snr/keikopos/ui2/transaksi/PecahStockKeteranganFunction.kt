/*
 * Wraps PecahStockViewModel.onKeteranganChange as a String-to-Unit function and forwards each
 * keterangan string unchanged.
 */
package snr.keikopos.ui2.transaksi

import snr.keikopos.feature.transaksi.pecah_stock.PecahStockViewModel

private class PecahStockKeteranganFunction(
    private val viewModel: PecahStockViewModel,
) : Function1<String, Unit> {
    override fun invoke(keterangan: String) {
        viewModel.onKeteranganChange(keterangan)
    }
}
