/*
 * Orders warranties by item code ignoring case; null codes count as empty strings and sort first.
 */
package snr.keikopos.feature.master

import snr.keikopos.db.entities.WarrantyEntity

class KodeBarangComparator : Comparator<WarrantyEntity> {
    override fun compare(a: WarrantyEntity, b: WarrantyEntity) = compareValues((a.kodeBarang ?: "").lowercase(), (b.kodeBarang ?: "").lowercase())
}
