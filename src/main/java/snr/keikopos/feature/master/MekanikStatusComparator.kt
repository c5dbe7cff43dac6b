/*
 * Returns a new list ordered by status, ignoring case; ties keep their input order.
 */
package snr.keikopos.feature.master

import snr.keikopos.db.entities.MekanikEntity

internal fun sortMekanikByStatus(data: List<MekanikEntity>): List<MekanikEntity> =
    data.sortedBy { it.status.lowercase() }
