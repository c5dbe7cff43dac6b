/*
 * Wraps KasBonViewModel.tutupForm as a no-argument callback wherever a () -> Unit is expected.
 */
package snr.keikopos.feature.transaksi.penggajian

private class TutupFormAction(
    private val viewModel: KasBonViewModel
) : () -> Unit {
    override fun invoke() = viewModel.tutupForm()
}
