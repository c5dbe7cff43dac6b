/*
 * Passes a new history end date to the view model, which reloads from page 1.
 */
package snr.keikopos.feature.transaksi.pembelian

@Suppress("FunctionName")
internal fun OnEndDateChange(viewModel: PembelianViewModel): (String) -> Unit = { endDate ->
    viewModel.onEndDateChange(endDate)
}
