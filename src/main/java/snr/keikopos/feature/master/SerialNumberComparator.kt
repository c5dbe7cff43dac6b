/*
 * Orders device entries by serial number, ignoring case; a null serial number counts as empty, so
 * it sorts before any non-empty value.
 */
package snr.keikopos.feature.master

import java.util.Comparator

import snr.keikopos.db.entities.DeviceCustomerEntity

class SerialNumberComparator : Comparator<DeviceCustomerEntity> {
    override fun compare(a: DeviceCustomerEntity, b: DeviceCustomerEntity): Int =
        compareValues(a.serialNumber?.lowercase() ?: "", b.serialNumber?.lowercase() ?: "")
}
