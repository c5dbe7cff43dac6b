/*
 * Returns a new list ordered by nama, ignoring letter case.
 */
package snr.keikopos.feature.master

import snr.keikopos.db.entities.MekanikEntity

internal fun sortMekanikByNama(data: List<MekanikEntity>): List<MekanikEntity> =
    data.sortedBy { it.nama.lowercase() }
