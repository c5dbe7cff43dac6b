/*
 * Binds a device entry to a callback that hands it to the view model's openEdit, like the plain
 * edit action.
 */
package snr.keikopos.feature.master

import snr.keikopos.db.entities.DeviceCustomerEntity

class OpenEditFromHistoryAction(private val viewModel: DeviceViewModel, private val d: DeviceCustomerEntity) : () -> Unit {
    override fun invoke() {
        viewModel.openEdit(d)
    }
}
