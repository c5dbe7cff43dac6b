package snr.sollero.feature.transaksi.returbeli

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// This part holds the handlers that change the history state for a custom date range,
// the page, the page size, the deleted-items toggle and the input code, and reload the
// history where needed.
// Members used here but declared in other parts:
//   var state: ReturBeliState
//   suspend fun loadHistory()
class ReturBeliViewModel(private val scope: CoroutineScope) {

    fun applyCustomDateRange(start: String, end: String) {
        // Dates are stored and the page reset even when another date filter is active, so a later
        // switch to "Custom" starts on page 1 with this range.
        state = state.copy(historyPage = 1, historyStartDate = start, historyEndDate = end)
        // Only reload when the custom range filter is the active one
        if (state.historyDateFilter == "Custom") {
            scope.launch { loadHistory() }
        }
    }

    fun onPageChange(page: Int) {
        // Pages are 1-based; zero or negative requests clamp to the first page.
        state = state.copy(historyPage = page.coerceAtLeast(1))
        scope.launch { loadHistory() }
    }

    fun onPageSizeChange(size: Int) {
        // Non-positive or unchanged sizes are ignored, avoiding a needless reload and page reset.
        if (size > 0 && size != state.historyPageSize) {
            state = state.copy(historyPage = 1, historyPageSize = size)
            scope.launch { loadHistory() }
        }
    }

    fun onTampilkanYangDihapusChange(value: Boolean) {
        state = state.copy(historyPage = 1, tampilkanYangDihapus = value)
        scope.launch { loadHistory() }
    }

    fun onKodeInputChange(value: String) {
        // Updates only the input text; no reload happens here.
        state = state.copy(kodeInputValue = value)
    }
}
