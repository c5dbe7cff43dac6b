/*
 * Maps a list index to the key computed for that item.
 */
package snr.keikopos.feature.transaksi.expedisi

internal class ExpedisiItemsKeyAdapter(private val items: List<Any?>,val key: (Any?) -> Any,): (Int) -> Any { override fun invoke(index: Int): Any { return key(items[index]) } }
