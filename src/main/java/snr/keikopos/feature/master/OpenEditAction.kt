/*
 * Binds one device entry to a no-argument callback that passes it to the view model's openEdit.
 */
package snr.keikopos.feature.master

import snr.keikopos.db.entities.DeviceCustomerEntity

class OpenEditAction(private val viewModel: DeviceViewModel, private val d: DeviceCustomerEntity) : () -> Unit {
    override fun invoke() {
        viewModel.openEdit(d)
    }
}
