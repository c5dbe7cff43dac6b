/*
 * Holds a head item and nullable onCetak, calling it with that item when present, otherwise
 * nothing.
 */
package snr.keikopos.feature.transaksi.returbeli

import snr.keikopos.models.ReturBeliHeadModel

internal class PrintHeadAction2(
    private val onCetak: ((ReturBeliHeadModel) -> Unit)?,
    private val item: ReturBeliHeadModel,
) : () -> Unit {
    override fun invoke() {
        onCetak?.invoke(item)
    }
}
