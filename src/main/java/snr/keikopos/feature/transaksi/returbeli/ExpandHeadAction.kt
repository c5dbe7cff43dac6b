/*
 * Zero-argument action that hands the bound item's noTrx to the expand callback.
 */
package snr.keikopos.feature.transaksi.returbeli

import snr.keikopos.models.ReturBeliHeadModel

internal class ExpandHeadAction(
    private val onExpand: (String) -> Unit,
    private val item: ReturBeliHeadModel,
) : () -> Unit {
    override fun invoke() {
        onExpand(item.noTrx)
    }
}
