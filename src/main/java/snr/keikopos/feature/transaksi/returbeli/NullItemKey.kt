/*
 * Single shared function object that returns null for any item given.
 */
package snr.keikopos.feature.transaksi.returbeli

object NullItemKey : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?) = null
}
