/*
 * Passes each text change to onUnitInputHargaJualChange, and does nothing when that callback is
 * null.
 */
package snr.sollero.feature.transaksi.pembelian

private class HargaJualTextChangeListener(
    private val onUnitInputHargaJualChange: ((String) -> Unit)?
) : (String) -> Unit {
    override fun invoke(it: String) {
        onUnitInputHargaJualChange?.invoke(it)
    }
}
