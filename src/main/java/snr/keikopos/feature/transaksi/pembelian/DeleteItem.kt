/*
 * Binds one item to an optional delete callback as a no-argument handler; a null callback does
 * nothing.
 */
package snr.keikopos.feature.transaksi.pembelian

import snr.keikopos.models.BeliHeadModel

internal class DeleteItem(
    private val onDelete: ((BeliHeadModel) -> Unit)?,
    private val item: BeliHeadModel
) : () -> Unit {
    override fun invoke() {
        onDelete?.invoke(item)
    }
}
