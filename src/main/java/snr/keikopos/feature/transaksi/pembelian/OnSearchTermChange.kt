/*
 * Passes a history search keyword to the view model, which reloads from page 1.
 */
package snr.keikopos.feature.transaksi.pembelian

@Suppress("FunctionName")
internal fun OnSearchTermChange(viewModel: PembelianViewModel): (String) -> Unit = { keyword ->
    viewModel.onSearchTermChange(keyword)
}
