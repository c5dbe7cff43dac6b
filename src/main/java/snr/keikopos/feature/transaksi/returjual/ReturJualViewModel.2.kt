package snr.keikopos.feature.transaksi.returjual

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlin.time.Clock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import snr.keikopos.data.AppSettingService
import snr.keikopos.data.SessionManager
import snr.keikopos.global.ToastLevel
import snr.keikopos.shared.repository.AppErrorLog
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.util.mapLabelToDateFilter
import snr.keikopos.util.resolveDateRange

class ReturJualViewModel(
    private val repositorySwitcher: RepositorySwitcher,
    private val sessionManager: SessionManager
) {
    /**
     * SupervisorJob keeps one failed launch from cancelling the other coroutines in this scope.
     * Work runs on the Default dispatcher, not the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * The location is read from the session once, when the view model is created.
     */
    var state by mutableStateOf(ReturJualState(lokasiId = sessionManager.lokasi))
        private set

    // ── Available Banks ──────────────────
    var availableBanks by mutableStateOf<List<String>>(emptyList())
        private set

    private val localReturJualRepository get() = repositorySwitcher.localReturJualRepository
    private val returJualRepository get() = repositorySwitcher.returJualRepository
    private val lokasiRepository get() = repositorySwitcher.lokasiRepository
    private val barangRepository get() = repositorySwitcher.barangRepository
    private val userRepository get() = repositorySwitcher.userRepository
    private val hakAksesRepository get() = repositorySwitcher.hakAksesRepository
    private val customerRepository get() = repositorySwitcher.customerRepository
    private val localPiutangRepository get() = repositorySwitcher.localPiutangRepository
    private val sumberStok get() = repositorySwitcher.sumberDataStok
    private val sumberLaporan get() = repositorySwitcher.sumberDataLaporan

    // ══════════════════════════════════════════════════════════════════════
    // INIT
    // ══════════════════════════════════════════════════════════════════════

    init {
        loadInitialData()
        newTransaction()
        loadBankList()
    }

    private var pendingAuthAction: (() -> Unit)? = null

    private fun loadInitialData() {
        // The three loads run one after another in a single coroutine. loadCustomers and
        // loadLokasi finish before the PPN rate is set.
        scope.launch {
            loadCustomers()
            loadLokasi()
            loadPpnRate()
        }
    }

    private suspend fun loadPpnRate() {
        try {
            val perusahaan = repositorySwitcher.perusahaanRepository.getPerusahaan()
            val isPkp = perusahaan != null && perusahaan.pkp == 1
            // The !! cannot throw here because isPkp is only true when perusahaan is non-null. A
            // non-PKP company, or a PKP one with no ppnVal, gets a rate of 0.0.
            val ppnRate = if (isPkp) (perusahaan!!.ppnVal ?: 0.0) else 0.0
            // Falls back to "EXCLUDED" when the tipe_ppn setting has never been stored.
            val tipePpn = AppSettingService().getItem("tipe_ppn") ?: "EXCLUDED"
            state = state.copy(ppnRate = ppnRate, tipePpn = tipePpn)
        } catch (e: Exception) {
            println("Error loading PPN rate: ${e.message}")
            AppErrorLog.lapor(
                sumberModule  = "UI",
                fungsi        = "loadPpnRate",
                pesan         = "Error loading PPN rate: ${e.message}",
                exceptionType = e::class.simpleName
            )
        }
    }

    suspend fun loadHistory() {
        state = state.copy(isLoadingHistory = true)
        try {
            val tz = TimeZone.currentSystemDefault()
            val today = Clock.System.now().toLocalDateTime(tz).date
            var from = today.toString()
            var to = "$today 23:59:59"

            val filterEnum = mapLabelToDateFilter(state.historyDateFilter)
            val dateRange = resolveDateRange(filterEnum, today, state.historyStartDate, state.historyEndDate)
            // The resolved range always overrides the today defaults above, so those initial
            // values never reach the query.
            from = dateRange.from
            to = dateRange.to

            val result = localReturJualRepository.getPagedHistory(
                keyword = state.searchTerm,
                page = state.currentPage,
                pageSize = state.historyPageSize,
                dateFrom = from,
                dateTo = to,
                showDeleted = state.tampilkanYangDihapus
            )
            // History and the loading flag are published first; totalRetur follows in a second
            // copy, so observers can briefly see the new page with the previous total.
            state = state.copy(
                isLoadingHistory = false,
                historyResult = result
            )
            // Total only counts entries that are not deleted
            val total = result?.items?.filter { !it.isDeleted }?.sumOf { it.nominal ?: 0.0 } ?: 0.0
            state = state.copy(totalRetur = total)
        } catch (e: Exception) {
            // On failure, the previous historyResult and totalRetur stay in place; only the flag
            // is cleared and a danger toast is raised.
            state = state.copy(
                isLoadingHistory = false,
                toastMessage = "Gagal memuat riwayat: ${e.message}",
                toastLevel = ToastLevel.Danger
            )
        }
    }
}
