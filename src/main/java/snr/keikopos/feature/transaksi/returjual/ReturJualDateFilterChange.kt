package snr.keikopos.feature.transaksi.returjual

// Compose lambda for onDateFilterChange callback
class ReturJualDateFilterChange(private val viewModel: ReturJualViewModel) : Function1<String, Unit> {
    /**
     * Forwards the chosen filter string to the view model unchanged.
     */
    override fun invoke(p0: String) = viewModel.onDateFilterChange(p0)
}
