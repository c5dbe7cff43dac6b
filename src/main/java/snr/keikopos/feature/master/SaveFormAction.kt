/*
 * Adapts the view model's save call into a no-argument callback.
 */
package snr.keikopos.feature.master

class SaveFormAction(private val viewModel: DeviceViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.save()
    }
}
