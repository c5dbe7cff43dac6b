/*
 * Shows the history for one expedisi item by handing it to its setter.
 */
package snr.keikopos.feature.transaksi.expedisi

import snr.keikopos.db.entities.ExpedisiEntity

internal class ShowHistoryAction(
    private val item: ExpedisiEntity,
    private val setShowHistoryItem: (ExpedisiEntity?) -> Unit
) : () -> Unit {
    override fun invoke() {
        setShowHistoryItem(item)
    }
}
