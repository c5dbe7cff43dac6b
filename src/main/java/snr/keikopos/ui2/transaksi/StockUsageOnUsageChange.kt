/*
 * Binds a fixed kode, so that input "5" with kode "A" calls onUsageChange("A", "5").
 */
package snr.keikopos.ui2.transaksi

private class StockUsageOnUsageChange(
    private val onUsageChange: (String, String) -> Unit,
    private val kode: String
) : (String) -> Unit {
    override fun invoke(it: String) = onUsageChange(kode, it)
}
