/*
 * Binds a device entry to a callback that writes it into the shared deleteTarget state, replacing
 * any earlier value.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState

import snr.keikopos.db.entities.DeviceCustomerEntity

class SetDeleteTargetAction(private val d: DeviceCustomerEntity, private val deleteTarget: MutableState<DeviceCustomerEntity?>) : () -> Unit {
    override fun invoke() {
        deleteTarget.value = d
    }
}
