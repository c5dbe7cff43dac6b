/*
 * Orders warranties by raw end-date text; null dates count as empty and sort first.
 */
package snr.keikopos.feature.master

import snr.keikopos.db.entities.WarrantyEntity

class TglSelesaiComparator : Comparator<WarrantyEntity> {
    override fun compare(a: WarrantyEntity, b: WarrantyEntity) = compareValues(a.tglSelesai ?: "", b.tglSelesai ?: "")
}
