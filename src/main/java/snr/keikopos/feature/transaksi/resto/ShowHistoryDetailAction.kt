package snr.keikopos.feature.transaksi.resto

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Turns a tap on a history row into a no-argument callback, holding one RestoHistoryItem with the
 * detail state holders, scope and snackbar host.
 */
internal class ShowHistoryDetailAction(
    private val item: RestoHistoryItem,
    private val scope: CoroutineScope,
    private val historyDetailNoTrx: MutableState<String?>,
    private val historyDetailItems: MutableState<List<HistoryDetailItem>>,
    private val showHistoryDetail: MutableState<Boolean>,
    private val snackbarHostState: SnackbarHostState,
) : () -> Unit {
    /**
     * Only item.noTrx reaches loadHistoryDetail, so the detail lookup depends on that field alone.
     */
    override fun invoke() = loadHistoryDetail(scope, historyDetailNoTrx, historyDetailItems, showHistoryDetail, snackbarHostState, item.noTrx)
}
