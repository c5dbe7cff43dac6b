/*
 * Forwards each new text value to onUnitInputBarcodeChange, and does nothing when that callback is
 * null.
 */
package snr.sollero.feature.transaksi.pembelian

private class BarcodeTextChangeListener(
    private val onUnitInputBarcodeChange: ((String) -> Unit)?
) : (String) -> Unit {
    override fun invoke(it: String) {
        onUnitInputBarcodeChange?.invoke(it)
    }
}
