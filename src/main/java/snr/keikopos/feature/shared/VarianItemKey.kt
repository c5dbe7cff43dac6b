/*
 * Wraps a key function that takes an index and a variant into a per-index key lambda for a lazy
 * list.
 */
package snr.keikopos.feature.shared

import snr.keikopos.db.entities.BarangVarianEntity

class VarianItemKey(
    private val key: (Int, BarangVarianEntity) -> Any,
    private val items: List<BarangVarianEntity>
) : Function1<Int, Any> {
    override fun invoke(p1: Int): Any =
        key(p1, items[p1])
}
