/*
 * Orders device entries by merek, ignoring case; a null merek counts as an empty string, so it
 * sorts before any non-empty value.
 */
package snr.keikopos.feature.master

import java.util.Comparator

import snr.keikopos.db.entities.DeviceCustomerEntity

class MerekComparator : Comparator<DeviceCustomerEntity> {
    override fun compare(a: DeviceCustomerEntity, b: DeviceCustomerEntity): Int =
        compareValues(a.merek?.lowercase() ?: "", b.merek?.lowercase() ?: "")
}
