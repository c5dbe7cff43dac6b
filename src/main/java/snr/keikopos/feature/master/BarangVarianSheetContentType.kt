/*
 * Adapts an item content-type function to an index lookup by reading items[index] first.
 */
package snr.keikopos.feature.master

class BarangVarianSheetContentType<T>(private val contentType: (T) -> Any?, private val items: List<T>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return contentType(item)
    }
}
