/*
 * Passes a history page number to the view model, which reloads without resetting the page.
 */
package snr.keikopos.feature.transaksi.pembelian

@Suppress("FunctionName")
internal fun OnPageChange(viewModel: PembelianViewModel): (Int) -> Unit = { newPage ->
    viewModel.onPageChange(newPage)
}
