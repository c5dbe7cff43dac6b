/*
 * Passes a new history start date to the view model, which reloads from page 1.
 */
package snr.keikopos.feature.transaksi.pembelian

@Suppress("FunctionName")
internal fun OnStartDateChange(viewModel: PembelianViewModel): (String) -> Unit = { startDate ->
    viewModel.onStartDateChange(startDate)
}
