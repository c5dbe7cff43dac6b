/*
 * Does the same work as the other row toggle. It forwards this head, the details map, the expand
 * callback and the mutable expanded-id set to toggleHistory.
 */
package snr.keikopos.feature.transaksi.pecah_stock

import androidx.compose.runtime.MutableState
import snr.keikopos.models.PecahStockDetailModel
import snr.keikopos.models.PecahStockHeadModel

internal class PecahHistoryRowToggle2(
    private val item: PecahStockHeadModel,
    private val historyDetails: Map<String, List<PecahStockDetailModel>>,
    private val onExpand: (String) -> Unit,
    private val expandedIds: MutableState<Set<String>>,
) : () -> Unit {
    override fun invoke() {

                                    toggleHistory(historyDetails, onExpand, expandedIds, item)

    }
}
