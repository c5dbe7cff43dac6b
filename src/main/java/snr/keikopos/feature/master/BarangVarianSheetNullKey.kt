/*
 * A function object that ignores its argument and always returns null.
 */
package snr.keikopos.feature.master

object BarangVarianSheetNullKey : (Any?) -> Nothing? {
    override fun invoke(any: Any?): Nothing? = null
}
