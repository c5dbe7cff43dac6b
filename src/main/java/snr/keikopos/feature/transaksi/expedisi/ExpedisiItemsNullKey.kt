/*
 * A function that ignores its argument and always returns null.
 */
package snr.keikopos.feature.transaksi.expedisi

internal object ExpedisiItemsNullKey: (Any?) -> Nothing? { override fun invoke(it: Any?): Nothing? { return null } }
