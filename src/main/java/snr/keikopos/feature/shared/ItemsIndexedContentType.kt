/*
 * Returns null as every row's content type after indexing items, so an out-of-range index still
 * throws.
 */
package snr.keikopos.feature.shared

import snr.keikopos.db.entities.BarangUnitEntity

internal class ItemsIndexedContentType(private val items: List<BarangUnitEntity>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
