/*
 * Orders AkunEntity values by their kodeAkun alone, using compareValues, so a null code sorts
 * first.
 */
package snr.keikopos.feature.akuntansi.coa

import kotlin.comparisons.compareValues

import snr.keikopos.db.entities.AkunEntity

class KodeAkunComparator : Comparator<AkunEntity> {
    override fun compare(a: AkunEntity, b: AkunEntity) = compareValues(a.kodeAkun, b.kodeAkun)
}
