/*
 * Binds originalIndex so that a call with no arguments invokes onPrintBarcode with that index.
 */
package snr.sollero.feature.transaksi.pembelian

private class PrintBarcodeAction(
    private val onPrintBarcode: (Int) -> Unit,
    private val originalIndex: Int
) : () -> Unit {
    override fun invoke() {
        onPrintBarcode(originalIndex)
    }
}
