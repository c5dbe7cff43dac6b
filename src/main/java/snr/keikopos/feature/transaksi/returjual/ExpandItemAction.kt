/*
 * Turns a per-record expand callback into a no-argument action that passes the record's noTrx.
 */
package snr.keikopos.feature.transaksi.returjual

import snr.keikopos.models.ReturJualHeadModel

// Compose lambda for onExpand callback
class ExpandItemAction(
    private val onExpand: (String) -> Unit,
    private val item: ReturJualHeadModel
) : Function0<Unit> {
    override fun invoke() = onExpand(item.noTrx)
}
