/*
 * Function object that ignores its argument and always returns null.
 */
package snr.sollero.feature.transaksi.resto.ui

object NullItemKey : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? = null
}
