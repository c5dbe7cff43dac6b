/*
 * Holds the journal list screen state and fills it from the JurnalRepository chosen by
 * RepositorySwitcher. Each action launches a coroutine on Dispatchers.Default that fetches every
 * head, filters the list in memory by text or date range, and writes a new copy of the state.
 * Failures become a Danger message that stays until consumeToast clears it, and details go back
 * through a callback instead of state.
 */
package snr.keikopos.feature.akuntansi.jurnal

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import snr.keikopos.db.entities.JurnalDetailEntity
import snr.keikopos.global.ToastLevel
import snr.keikopos.shared.repository.JurnalRepository
import snr.keikopos.shared.repository.RepositorySwitcher

class JurnalViewModel(repositorySwitcher: RepositorySwitcher) {
    private val jurnalRepository: JurnalRepository = repositorySwitcher.getJurnalRepository()
    /**
     * SupervisorJob keeps one failed launch from cancelling the other coroutines in this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    var state by mutableStateOf(JurnalState())
        private set

    /**
     * Loads the list as soon as the view model is built.
     */
    init { loadHeads() }

    fun loadHeads() {
        scope.launch {
            state = state.copy(isLoading = true)
            try {
                val heads = jurnalRepository.getAllHeadList()
                state = state.copy(isLoading = false, items = heads, totalCount = heads.size)
            } catch (e: Exception) {
                state = state.copy(isLoading = false, message = "Gagal memuat: ${e.message}", messageLevel = ToastLevel.Danger)
            }
        }
    }

    fun onSearchChanged(query: String) {
        state = state.copy(searchQuery = query)
        scope.launch {
            try {
                val all = jurnalRepository.getAllHeadList()
                val filtered = if (query.isBlank()) all else all.filter { it.noTrx.contains(query, ignoreCase = true) || it.keterangan.contains(query, ignoreCase = true) }
                // Drops a stale result: if "ab" is typed and then "abc", and the "ab" search
                // finishes last, searchQuery is already "abc", so the "ab" result is discarded.
                if (state.searchQuery == query) state = state.copy(items = filtered, totalCount = filtered.size)
            } catch (e: Exception) {
                state = state.copy(message = "Gagal memuat: ${e.message}", messageLevel = ToastLevel.Danger)
            }
        }
    }

    /**
     * onResult runs on the Default dispatcher and is never called on failure; only the error
     * message is set then.
     */
    fun loadDetails(headId: String, onResult: (List<JurnalDetailEntity>) -> Unit) {
        scope.launch {
            try {
                val details = jurnalRepository.getDetailsByHeadId(headId)
                onResult(details)
            } catch (e: Exception) {
                state = state.copy(message = "Gagal memuat detail: ${e.message}", messageLevel = ToastLevel.Danger)
            }
        }
    }

    fun showDatePicker() {
        state = state.copy(message = "Date picker not yet implemented", messageLevel = ToastLevel.Info)
    }

    fun setDateRange(from: Long, to: Long) {
        scope.launch {
            state = state.copy(isLoading = true)
            try {
                val all = jurnalRepository.getAllHeadList()
                // SimpleDateFormat uses the device's default time zone, so each millisecond bound
                // becomes that local day's yyyy-MM-dd text.
                val f = SimpleDateFormat("yyyy-MM-dd", Locale("id", "ID"))
                val fromStr = f.format(Date(from))
                val toStr = f.format(Date(to))
                // Compares the yyyy-MM-dd prefix of tanggal as text, both bounds inclusive
                val filtered = all.filter { it.tanggal.take(10) >= fromStr && it.tanggal.take(10) <= toStr }
                // Filters the full head list, not the current items, so the search text is not
                // applied here.
                state = state.copy(isLoading = false, items = filtered, totalCount = filtered.size)
            } catch (e: Exception) {
                state = state.copy(isLoading = false, message = "Gagal memuat: ${e.message}", messageLevel = ToastLevel.Danger)
            }
        }
    }

    /**
     * Only the message is cleared, and messageLevel stays until the next message overwrites it.
     */
    fun consumeToast() { state = state.copy(message = null) }
}
