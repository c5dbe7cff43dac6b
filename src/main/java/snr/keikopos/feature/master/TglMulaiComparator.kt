/*
 * Orders warranties by raw start-date text; null dates count as empty and sort first.
 */
package snr.keikopos.feature.master

import snr.keikopos.db.entities.WarrantyEntity

class TglMulaiComparator : Comparator<WarrantyEntity> {
    override fun compare(a: WarrantyEntity, b: WarrantyEntity) = compareValues(a.tglMulai ?: "", b.tglMulai ?: "")
}
