/*
 * Turns a catalog index into a key by calling the key function with index and item.
 */
package snr.keikopos.feature.transaksi.penjualan_android

private class PosCatalogKey<Item>(
    private val key: (Int, Item) -> Any,
    private val items: List<Item>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any = key(index, items[index])
}
