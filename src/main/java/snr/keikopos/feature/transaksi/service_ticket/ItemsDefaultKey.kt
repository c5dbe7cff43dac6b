/*
 * Key function that ignores its argument and always returns null.
 */
package snr.keikopos.feature.transaksi.service_ticket

object ItemsDefaultKey : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? = null
}
