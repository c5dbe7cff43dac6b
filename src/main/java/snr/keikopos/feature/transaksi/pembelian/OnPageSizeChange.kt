/*
 * Passes a history page size to the view model, which resets to page 1 and reloads.
 */
package snr.keikopos.feature.transaksi.pembelian

@Suppress("FunctionName")
internal fun OnPageSizeChange(viewModel: PembelianViewModel): (Int) -> Unit = { newSize ->
    viewModel.onPageSizeChange(newSize)
}
