/*
 * Captures a head item so a no-argument call forwards its noTrx to onExpand.
 */
package snr.keikopos.feature.transaksi.returbeli

import snr.keikopos.models.ReturBeliHeadModel

internal class ExpandHeadAction2(
    private val onExpand: (String) -> Unit,
    private val item: ReturBeliHeadModel,
) : () -> Unit {
    override fun invoke() {
        onExpand(item.noTrx)
    }
}
