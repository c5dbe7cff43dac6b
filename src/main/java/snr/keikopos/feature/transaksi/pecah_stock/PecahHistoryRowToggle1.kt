/*
 * Toggles one history row by passing its head, the loaded details map, the expand callback and the
 * shared expanded-id set to toggleHistory.
 */
package snr.keikopos.feature.transaksi.pecah_stock

import androidx.compose.runtime.MutableState
import snr.keikopos.models.PecahStockDetailModel
import snr.keikopos.models.PecahStockHeadModel

internal class PecahHistoryRowToggle1(
    private val item: PecahStockHeadModel,
    private val historyDetails: Map<String, List<PecahStockDetailModel>>,
    private val onExpand: (String) -> Unit,
    private val expandedIds: MutableState<Set<String>>,
) : () -> Unit {
    override fun invoke() {

                    toggleHistory(historyDetails, onExpand, expandedIds, item)

    }
}
