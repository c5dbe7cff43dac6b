/*
 * A function object that returns null for every argument.
 */
package snr.keikopos.feature.transaksi.resep

internal data object ItemsDefaultKeyNull : (Any?) -> Void? {
    override fun invoke(it: Any?): Void? = null
}
