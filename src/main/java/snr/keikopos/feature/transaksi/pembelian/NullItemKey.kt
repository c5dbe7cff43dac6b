/*
 * Stateless function that returns null for every item it is given.
 */
package snr.keikopos.feature.transaksi.pembelian

object NullItemKey : (Any?) -> Void? {
    override fun invoke(item: Any?): Void? = null
}
