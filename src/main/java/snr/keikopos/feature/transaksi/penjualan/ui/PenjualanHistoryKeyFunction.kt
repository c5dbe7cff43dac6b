/*
 * Derives the key for an index by passing both the index and items[index] to key, so an index
 * outside items throws from the list lookup.
 */
package snr.keikopos.feature.transaksi.penjualan.ui

internal class PenjualanHistoryKeyFunction(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
