/*
 * Forwards each new text value to onUnitInputNamaChange, and the call does nothing when that
 * callback is null.
 */
package snr.sollero.feature.transaksi.pembelian

private class NamaTextChangeListener(
    private val onUnitInputNamaChange: ((String) -> Unit)?
) : (String) -> Unit {
    override fun invoke(it: String) {
        onUnitInputNamaChange?.invoke(it)
    }
}
