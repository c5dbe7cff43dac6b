/*
 * Binds a fixed row index so that a call with no arguments forwards it to onAddNew.
 */
package snr.sollero.feature.transaksi.pembelian

private class AddNewAction(
    private val onAddNew: (Int) -> Unit,
    private val originalIndex: Int
) : () -> Unit {
    override fun invoke() {
        onAddNew(originalIndex)
    }
}
