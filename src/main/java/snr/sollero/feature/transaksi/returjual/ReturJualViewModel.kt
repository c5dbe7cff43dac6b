package snr.sollero.feature.transaksi.returjual

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ReturJualViewModel(
    private val scope: CoroutineScope,
) {

    fun onEndDateChange(date: String) {
        // Filter changes go back to page 1, since the old page may lie past the end of the
        // narrower result.
        state = state.copy(historyPage = 1, historyEndDate = date)
        // Only a custom date filter uses the end date, so reload only then
        if (state.historyDateFilter == "Custom") {
            scope.launch { loadHistory() }
        }
    }

    fun applyCustomDateRange(start: String, end: String) {
        state = state.copy(historyPage = 1, historyStartDate = start, historyEndDate = end)
        if (state.historyDateFilter == "Custom") {
            scope.launch { loadHistory() }
        }
    }

    /**
     * The page is clamped so it is never below 1, e.g. 0 or -3 becomes 1; the history is reloaded
     * even when the page has not changed.
     */
    fun onPageChange(page: Int) {
        state = state.copy(historyPage = page.coerceAtLeast(1))
        scope.launch { loadHistory() }
    }

    fun onPageSizeChange(size: Int) {
        // Sizes of zero or below are ignored, and picking the current size is a no-op, which
        // avoids resetting the page and reloading for nothing.
        if (size > 0 && size != state.historyPageSize) {
            state = state.copy(historyPage = 1, historyPageSize = size)
            scope.launch { loadHistory() }
        }
    }

    fun onTampilkanYangDihapusChange(value: Boolean) {
        state = state.copy(historyPage = 1, tampilkanYangDihapus = value)
        scope.launch { loadHistory() }
    }

    /**
     * Only stores the typed text; nothing is loaded here.
     */
    fun onKodeInputChange(value: String) {
        state = state.copy(kodeInput = value)
    }
}
