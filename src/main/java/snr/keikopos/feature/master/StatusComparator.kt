/*
 * Orders warranties by status text ignoring case, comparing lowercased copies of both values.
 */
package snr.keikopos.feature.master

import snr.keikopos.db.entities.WarrantyEntity

class StatusComparator : Comparator<WarrantyEntity> {
    override fun compare(a: WarrantyEntity, b: WarrantyEntity) = compareValues(a.status.lowercase(), b.status.lowercase())
}
