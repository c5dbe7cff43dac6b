/*
 * Binds one item to an optional edit callback as a no-argument handler; a null callback does
 * nothing.
 */
package snr.keikopos.feature.transaksi.pembelian

import snr.keikopos.models.BeliHeadModel

internal class EditItem(
    private val onEdit: ((BeliHeadModel) -> Unit)?,
    private val item: BeliHeadModel
) : () -> Unit {
    override fun invoke() {
        onEdit?.invoke(item)
    }
}
