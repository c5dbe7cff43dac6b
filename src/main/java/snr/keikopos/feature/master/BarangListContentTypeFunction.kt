/*
 * Wraps an item-based content-type function so it can be called by list index.
 */
package snr.keikopos.feature.master

internal class BarangListContentTypeFunction(
        private val contentType: (Any?) -> Any?,
        private val items: List<Any?>
    ) : (Int) -> Any? {
        override fun invoke(index: Int): Any? = contentType(items[index])
    }
