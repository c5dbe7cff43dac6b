/*
 * Ignores its argument and returns null for every item.
 */
package snr.keikopos.feature.transaksi.service_ticket

private object NullItemKey : (Any?) -> Any? {
    override fun invoke(it: Any?) = null
}
