package snr.keikopos.feature.transaksi.penjualan_android

private class PosCatalogContentType<Item>(
    private val items: List<Item>
) : (Int) -> Any? {
    /**
     * Reading the item still throws for an out-of-range index before returning null.
     */
    override fun invoke(index: Int): Any? {
        // The item is only read; every entry shares the same (null) content type.
        items[index]
        return null
    }
}
