/*
 * Orders service tickets by the device name that devMap gives for each deviceId.
 */
package snr.keikopos.feature.sections

import snr.keikopos.db.entities.ServiceTicketEntity

private class DeviceNameComparator(private val devMap: Map<String, String>) : Comparator<ServiceTicketEntity> {
    override fun compare(a: ServiceTicketEntity, b: ServiceTicketEntity): Int {
        // A deviceId missing from devMap gets an empty name, so that ticket sorts before all named
        // devices.
        val nameA = devMap[a.deviceId] ?: ""
        val nameB = devMap[b.deviceId] ?: ""
        return compareValues(nameA, nameB)
    }
}
