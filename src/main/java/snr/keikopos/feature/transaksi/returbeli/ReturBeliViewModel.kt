package snr.keikopos.feature.transaksi.returbeli

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import kotlin.time.Clock
import snr.keikopos.data.SessionManager
import snr.keikopos.global.ToastLevel
import snr.keikopos.shared.laporan.SumberDataLaporan
import snr.keikopos.shared.laporan.SumberDataStok
import snr.keikopos.shared.repository.AppErrorLog
import snr.keikopos.shared.repository.BarangRepository
import snr.keikopos.shared.repository.HakAksesRepository
import snr.keikopos.shared.repository.LokasiRepository
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.shared.repository.ReturBeliRepository
import snr.keikopos.shared.repository.SupplierRepository
import snr.keikopos.shared.repository.UserRepository
import snr.keikopos.util.mapLabelToDateFilter
import snr.keikopos.util.polaLikeKata
import snr.keikopos.util.resolveDateRange

class ReturBeliViewModel(
    private val repositorySwitcher: RepositorySwitcher,
    private val sessionManager: SessionManager
) {
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later loads still run;
     * work runs on Default, not the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * These are getters, not stored fields, so each access asks the switcher again and follows
     * whichever repository it currently returns.
     */
    private val localReturBeliRepository: ReturBeliRepository get() = repositorySwitcher.getLocalReturBeliRepository()
    private val returBeliRepository: ReturBeliRepository get() = repositorySwitcher.getReturBeliRepository()
    private val lokasiRepository: LokasiRepository get() = repositorySwitcher.getLokasiRepository()
    private val barangRepository: BarangRepository get() = repositorySwitcher.getBarangRepository()
    private val userRepository: UserRepository get() = repositorySwitcher.getUserRepository()
    private val hakAksesRepository: HakAksesRepository get() = repositorySwitcher.getHakAksesRepository()
    private val supplierRepository: SupplierRepository get() = repositorySwitcher.getSupplierRepository()
    private val localHutangRepository: snr.keikopos.shared.repository.HutangRepository get() = repositorySwitcher.localHutangRepository
    private val sumberStok: SumberDataStok get() = repositorySwitcher.sumberDataStok
    private val sumberLaporan: SumberDataLaporan get() = repositorySwitcher.sumberDataLaporan

    var state: ReturBeliState by mutableStateOf(
        ReturBeliState(
            lokasiInduk = sessionManager.lokasi,
        )
    )
        private set
    var availableBanks: List<String> by mutableStateOf(emptyList())
        private set
    private var pendingAuthAction: (() -> Unit)? = null

    /**
     * The loads are started in this order but each runs on its own, so their results can reach
     * state in any order.
     */
    init {
        loadInitialData()
        newTransaction()
        loadBankList()
    }


    private fun loadInitialData() {
        // The three loads run one after another in one coroutine, so the PPN rate is set only
        // after suppliers and locations finish.
        scope.launch {
            loadSuppliers()
            loadLokasi()
            loadPpnRate()
        }
    }
    private suspend fun loadPpnRate() {
        try {
            val perusahaan = repositorySwitcher.getPerusahaanRepository().getPerusahaan()
            val isPkp = perusahaan?.pkp == 1
            val rawPpnVal = perusahaan?.ppnVal ?: 0.0
            // The effective rate only applies to PKP companies; the company's own rate is kept as well.
            state = state.copy(ppnRate = if (isPkp) rawPpnVal else 0.0, isPkp = isPkp, tarifPpn = rawPpnVal)
        } catch (e: Exception) {
            // Failures are logged only; state keeps its prior PPN values, so the screen goes on
            // without a rate change.
            println("Error loading PPN rate: ${e.message}")
            AppErrorLog.lapor("UI", "loadPpnRate", "Error loading PPN rate: ${e.message}", e::class.simpleName)
        }
    }

    suspend fun loadHistory() {
        state = state.copy(isHistoryLoading = true)
        try {
            val timeZone = TimeZone.currentSystemDefault()
            val today = Clock.System.now().toLocalDateTime(timeZone).date
            // These defaults for today are always replaced by the resolved range below.
            var startDate = today.toString()
            var endDate = "$today 23:59:59"
            val filterType = mapLabelToDateFilter(state.historyDateFilter)
            val range = resolveDateRange(filterType, today, state.historyStartDate, state.historyEndDate)
            startDate = range.from
            endDate = range.to
            val pagedResult = localReturBeliRepository.getPagedHistory(
                query = if (state.searchTerm.isBlank()) "" else polaLikeKata(state.searchTerm),
                page = state.currentPage,
                pageSize = state.historyPageSize,
                startDate = startDate,
                endDate = endDate,
                tampilkanYangDihapus = state.tampilkanYangDihapus
            )
            // The loading flag is cleared before the total is written, so for a moment the new
            // page shows with the previous total.
            state = state.copy(isHistoryLoading = false, historyData = pagedResult)
            // The total covers only the rows of the current page that are not deleted; for
            // example, 100.0, a deleted 50.0 and a null nominal give 100.0. A null result gives
            // 0.0.
            val newTotal = pagedResult?.items?.filter { !it.isDeleted }?.sumOf { it.nominal ?: 0.0 } ?: 0.0
            state = state.copy(historyTotalNominal = newTotal)
        } catch (e: Exception) {
            // On failure the previous history data and total stay in state; only the flag and the
            // toast change.
            state = state.copy(
                isHistoryLoading = false,
                toastMessage = "Gagal memuat riwayat: ${e.message}",
                toastLevel = ToastLevel.Danger
            )
        }
    }
}
