/*
 * Adapts onExpand into a parameterless action by supplying the stored item's noTrx on each call.
 */
package snr.keikopos.feature.transaksi.returbeli

import snr.keikopos.models.ReturBeliHeadModel

internal class ExpandHeadAction3(
    private val onExpand: (String) -> Unit,
    private val item: ReturBeliHeadModel,
) : () -> Unit {
    override fun invoke() {
        onExpand(item.noTrx)
    }
}
