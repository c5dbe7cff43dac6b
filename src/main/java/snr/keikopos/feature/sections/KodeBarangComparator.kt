/*
 * Sorts batch stock entries in ascending order of their kodeBarang value.
 */
package snr.keikopos.feature.sections

import snr.keikopos.db.entities.BatchStockEntity

private class KodeBarangComparator : Comparator<BatchStockEntity> {
    override fun compare(a: BatchStockEntity, b: BatchStockEntity) = compareValues(a.kodeBarang, b.kodeBarang)
}
