/*
 * Wraps onAddUnit as a function with no arguments that always passes the captured originalIndex.
 */
package snr.sollero.feature.transaksi.pembelian

private class AddUnitAction(
    private val onAddUnit: (Int) -> Unit,
    private val originalIndex: Int
) : () -> Unit {
    override fun invoke() {
        onAddUnit(originalIndex)
    }
}
