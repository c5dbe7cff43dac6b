/*
 * Orders device entries by model, ignoring case; a null model counts as an empty string, so it
 * sorts before any non-empty value.
 */
package snr.keikopos.feature.master

import java.util.Comparator

import snr.keikopos.db.entities.DeviceCustomerEntity

class ModelComparator : Comparator<DeviceCustomerEntity> {
    override fun compare(a: DeviceCustomerEntity, b: DeviceCustomerEntity): Int =
        compareValues(a.model?.lowercase() ?: "", b.model?.lowercase() ?: "")
}
