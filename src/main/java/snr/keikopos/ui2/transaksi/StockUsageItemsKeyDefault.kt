package snr.keikopos.ui2.transaksi

// Default lambda for lazy list items: yields null for every item.
private object StockUsageItemsKeyDefault : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
