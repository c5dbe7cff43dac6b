/*
 * Wraps an item-based key function so it can be called by list index.
 */
package snr.keikopos.feature.master

internal class BarangListKeyFunction(
        private val key: (Any?) -> Any?,
        private val items: List<Any?>
    ) : (Int) -> Any? {
        override fun invoke(index: Int): Any? = key(items[index])
    }
