/*
 * Returns a new list ordered by tarifPerJam, ascending; equal rates keep their input order.
 */
package snr.keikopos.feature.master

import snr.keikopos.db.entities.MekanikEntity

internal fun sortMekanikByTarif(data: List<MekanikEntity>): List<MekanikEntity> =
    data.sortedBy { it.tarifPerJam }
