package snr.keikopos.feature.transaksi.returbeli

import snr.keikopos.models.ReturBeliHeadModel

/**
 * Stores a head item with a nullable onUndelete, passing that item when invoked and otherwise
 * doing nothing.
 */
internal class UndeleteHeadAction2(
    private val onUndelete: ((ReturBeliHeadModel) -> Unit)?,
    private val item: ReturBeliHeadModel,
) : () -> Unit {
    override fun invoke() {
        onUndelete?.invoke(item)
    }
}
