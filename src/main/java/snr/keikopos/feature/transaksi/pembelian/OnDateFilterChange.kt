/*
 * Passes a history date filter to the view model, which reloads from page 1.
 */
package snr.keikopos.feature.transaksi.pembelian

@Suppress("FunctionName")
internal fun OnDateFilterChange(viewModel: PembelianViewModel): (String) -> Unit = { filter ->
    viewModel.onDateFilterChange(filter)
}
