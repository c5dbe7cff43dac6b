package snr.keikopos.feature.transaksi.pembelian

import snr.keikopos.models.BeliHeadModel

internal class DeleteItem2(
    private val onDelete: ((BeliHeadModel) -> Unit)?,
    private val item: BeliHeadModel
) : () -> Unit {
    override fun invoke() {
        // A null onDelete makes the tap a no-op.
        onDelete?.invoke(item)
    }
}
