/*
 * Binds one item to an optional undelete callback as a no-argument handler; a null callback does
 * nothing.
 */
package snr.keikopos.feature.transaksi.pembelian

import snr.keikopos.models.BeliHeadModel

internal class UndeleteItem(
    private val onUndelete: ((BeliHeadModel) -> Unit)?,
    private val item: BeliHeadModel
) : () -> Unit {
    override fun invoke() {
        onUndelete?.invoke(item)
    }
}
