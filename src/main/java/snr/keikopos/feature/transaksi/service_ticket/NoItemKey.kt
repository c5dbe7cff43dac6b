/*
 * Key function that ignores its argument and always returns null.
 */
package snr.keikopos.feature.transaksi.service_ticket

object NoItemKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
