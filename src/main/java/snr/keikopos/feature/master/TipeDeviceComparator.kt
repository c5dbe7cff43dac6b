/*
 * Orders device entries by tipeDevice, ignoring case; a null tipeDevice compares as an empty
 * string, so it sorts before any non-empty value.
 */
package snr.keikopos.feature.master

import java.util.Comparator

import snr.keikopos.db.entities.DeviceCustomerEntity

class TipeDeviceComparator : Comparator<DeviceCustomerEntity> {
    override fun compare(a: DeviceCustomerEntity, b: DeviceCustomerEntity): Int =
        compareValues(a.tipeDevice?.lowercase() ?: "", b.tipeDevice?.lowercase() ?: "")
}
