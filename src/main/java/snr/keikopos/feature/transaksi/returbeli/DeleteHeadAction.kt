/*
 * Binds one head item to an optional delete callback; invoking does nothing if the callback is
 * null.
 */
package snr.keikopos.feature.transaksi.returbeli

import snr.keikopos.models.ReturBeliHeadModel

internal class DeleteHeadAction(
    private val onDelete: ((ReturBeliHeadModel) -> Unit)?,
    private val item: ReturBeliHeadModel,
) : () -> Unit {
    override fun invoke() {
        onDelete?.invoke(item)
    }
}
