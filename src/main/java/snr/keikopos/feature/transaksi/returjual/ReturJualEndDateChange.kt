package snr.keikopos.feature.transaksi.returjual

// Compose lambda for onEndDateChange callback
class ReturJualEndDateChange(private val viewModel: ReturJualViewModel) : Function1<String, Unit> {
    /**
     * Forwards the end date string to the view model unchanged.
     */
    override fun invoke(p0: String) = viewModel.onEndDateChange(p0)
}
