/*
 * Binds one head item to an optional onCetak callback; with a null callback, invoking is a no-op.
 */
package snr.keikopos.feature.transaksi.returbeli

import snr.keikopos.models.ReturBeliHeadModel

internal class PrintHeadAction(
    private val onCetak: ((ReturBeliHeadModel) -> Unit)?,
    private val item: ReturBeliHeadModel,
) : () -> Unit {
    override fun invoke() {
        onCetak?.invoke(item)
    }
}
