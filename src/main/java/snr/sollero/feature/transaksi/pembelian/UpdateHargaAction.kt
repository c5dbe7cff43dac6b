/*
 * Binds originalIndex so that a call with no arguments forwards it to onUpdateHarga.
 */
package snr.sollero.feature.transaksi.pembelian

private class UpdateHargaAction(
    private val onUpdateHarga: (Int) -> Unit,
    private val originalIndex: Int
) : () -> Unit {
    override fun invoke() {
        onUpdateHarga(originalIndex)
    }
}
