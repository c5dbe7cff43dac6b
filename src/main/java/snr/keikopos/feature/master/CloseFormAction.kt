/*
 * Adapts the view model's closeForm call into a no-argument callback.
 */
package snr.keikopos.feature.master

class CloseFormAction(private val viewModel: DeviceViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.closeForm()
    }
}
