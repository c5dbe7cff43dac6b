/*
 * Wraps KasBonViewModel.save as a no-argument callback for passing as a handler.
 */
package snr.keikopos.feature.transaksi.penggajian

private class SimpanKasBonAction(
    private val viewModel: KasBonViewModel
) : () -> Unit {
    override fun invoke() = viewModel.save()
}
