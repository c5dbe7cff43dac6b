package snr.sollero.feature.transaksi.pembelian

/**
 * Passes both range ends together in one call, start first then end.
 */
private class ApplyCustomDateRange(
    private val viewModel: PembelianViewModel
) : (String, String) -> Unit {
    override fun invoke(start: String, end: String) {
        viewModel.applyCustomDateRange(start, end)
    }
}
