/*
 * Turns an item key function into an index lookup over items.
 */
package snr.keikopos.feature.master

class BarangVarianSheetItemKey<T>(private val key: (T) -> Any, private val items: List<T>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key(item)
    }
}
