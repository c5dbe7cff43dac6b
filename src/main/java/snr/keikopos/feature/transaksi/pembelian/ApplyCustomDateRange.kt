/*
 * Lambda that passes start and end dates to the view model's custom history range.
 */
package snr.keikopos.feature.transaksi.pembelian

@Suppress("FunctionName")
internal fun ApplyCustomDateRange(viewModel: PembelianViewModel): (String, String) -> Unit =
    { startDate, endDate ->
        viewModel.applyCustomDateRange(startDate, endDate)
    }
