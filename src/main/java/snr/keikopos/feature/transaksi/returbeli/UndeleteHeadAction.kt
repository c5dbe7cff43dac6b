package snr.keikopos.feature.transaksi.returbeli

import snr.keikopos.models.ReturBeliHeadModel

/**
 * Binds one head item to an optional undelete callback; a null callback makes invoking do nothing.
 */
internal class UndeleteHeadAction(
    private val onUndelete: ((ReturBeliHeadModel) -> Unit)?,
    private val item: ReturBeliHeadModel,
) : () -> Unit {
    override fun invoke() {
        onUndelete?.invoke(item)
    }
}
