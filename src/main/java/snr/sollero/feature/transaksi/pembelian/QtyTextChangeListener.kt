/*
 * Relays each text change to onUnitInputQtyChange when that callback is not null.
 */
package snr.sollero.feature.transaksi.pembelian

private class QtyTextChangeListener(
    private val onUnitInputQtyChange: ((String) -> Unit)?
) : (String) -> Unit {
    override fun invoke(it: String) {
        onUnitInputQtyChange?.invoke(it)
    }
}
