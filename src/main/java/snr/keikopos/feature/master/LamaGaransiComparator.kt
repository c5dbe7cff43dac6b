/*
 * Orders warranties by their lamaGaransi value in natural ascending order, via compareValues.
 */
package snr.keikopos.feature.master

import snr.keikopos.db.entities.WarrantyEntity

class LamaGaransiComparator : Comparator<WarrantyEntity> {
    override fun compare(a: WarrantyEntity, b: WarrantyEntity) = compareValues(a.lamaGaransi, b.lamaGaransi)
}
