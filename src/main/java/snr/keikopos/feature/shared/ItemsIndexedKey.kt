/*
 * Turns an (index, item) key function into an index-only lambda by looking up the item at that
 * index first.
 */
package snr.keikopos.feature.shared

import snr.keikopos.db.entities.BarangUnitEntity

internal class ItemsIndexedKey(
    private val key: (index: Int, item: BarangUnitEntity) -> Any,
    private val items: List<BarangUnitEntity>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(index, items[index])
    }
}
