package snr.keikopos.feature.transaksi.returjual

// Compose lambda for onStartDateChange callback
class ReturJualStartDateChange(private val viewModel: ReturJualViewModel) : Function1<String, Unit> {
    /**
     * Forwards the start date string to the view model unchanged.
     */
    override fun invoke(p0: String) = viewModel.onStartDateChange(p0)
}
