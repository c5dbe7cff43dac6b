package snr.keikopos.feature.transaksi.returbeli

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.UUID
import kotlinx.coroutines.launch
import snr.keikopos.data.SessionManager
import snr.keikopos.models.ReturBeliHeadModel
import snr.keikopos.shared.repository.AppErrorLog
import snr.keikopos.shared.repository.LokasiRepository
import snr.keikopos.util.IdGenerator
import snr.keikopos.util.TransactionType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first

class ReturBeliViewModel {
    private val barangRepository = BarangRepository()
    private val pembelianRepository = PembelianRepository()
    private val returBeliRepository = ReturBeliRepository()
    private val companyRepository = CompanyRepository()
    private val promoRepository = PromoRepository()
    private val sessionManager = SessionManager()
    private val lokasiRepository = LokasiRepository()

    private val trxRepository = PenjualanRepository()
    private val supplierRepository = SupplierRepository()

    private val scope = CoroutineScope(Dispatchers.Main)

    var state by mutableStateOf(ReturBeliState())
        private set

    private suspend fun loadSuppliers() {
        try {
            // Only the first emission of the supplier flow is taken, so later supplier changes are
            // not picked up until this runs again.
            val list = supplierRepository.supplierFlow.first()
            state = state.copy(availableSuppliers = list)
        } catch (e: Exception) {
            println("Error load suppliers: ${e.message}")
            AppErrorLog.lapor("UI", "loadSuppliers", "Error load suppliers: ${e.message}", e::class.simpleName)
        }
    }

    private suspend fun loadLokasi() {
        try {
            val list = lokasiRepository.getLokasiList()
            val defaultLokasi = sessionManager.getLokasi()
            val resolvedLokasi = when {
                // A previously chosen location survives a reload only if it still exists in the
                // fetched list; otherwise fall back to the session default, then the first listed
                // location, then the session default even if absent from the list.
                state.selectedLokasi.isNotBlank() && list.any { it.kode == state.selectedLokasi } -> state.selectedLokasi
                list.any { it.kode == defaultLokasi } -> defaultLokasi
                list.isNotEmpty() -> list.first().kode
                defaultLokasi.isNotBlank() -> defaultLokasi
                else -> "TK"
            }

            // Failures leave the previous location list and selection untouched; the error is only
            // logged and reported.
            state = state.copy(
                availableLokasi = list,
                selectedLokasi = resolvedLokasi
            )
        } catch (e: Exception) {
            println("Error load lokasi: ${e.message}")
            AppErrorLog.lapor("UI", "loadLokasi", "Error load lokasi: ${e.message}", e::class.simpleName)
        }
    }

    // =========================================================================
    // NAVIGASI & INIT
    // =========================================================================

    fun toggleView() {
        // The new flag is computed first so the branch below acts on the view being shown, not the
        // one being left.
        val nextShowList = !state.showList
        state = state.copy(showList = nextShowList)
        if (nextShowList) {
            scope.launch { loadHistory() }
        } else {
            // Leaving the history list always starts a fresh, empty transaction, discarding any
            // unsaved head and items.
            newTransaction()
        }
    }

    fun newTransaction() {
        scope.launch {
            // The supplier invoice field starts as a placeholder and the supplier id as "000";
            // both are expected to be replaced before saving.
            val tempPoNo = "RESERVED"
            val newHead = ReturBeliHeadModel(
                stnrBeliId = UUID.randomUUID().toString(),
                rbNo = IdGenerator.generateTrxNo(TransactionType.RETUR_PEMBELIAN),
                suplId = "000",
                invoiceSupl = tempPoNo,
                total = 0.0, discFaktur = 0.0, ppn = 0.0,

                usrInput = sessionManager.getUserId()
            )

            // Every per-transaction field is reset here so nothing from the previous return
            // (items, promos, search results, selection) leaks into the new one.
            state = state.copy(
                currentHead = newHead,
                currentItems = emptyList(),
                selectedSupplier = null,
                currentCashPayAmount = 1.0,
                itemSearchInput = "",
                addItemMessage = null,
                itemSearchResults = emptyList(),
                similarSearchItemId = null,
                discFaktur = 0.0,
                savePrintAfterSave = false,
                showSaveDialog = false,
                selectedItemIds = emptyList(),
                manualPromos = emptyList(),
                lastCreatedRbNo = "",
                stockMode = "EXCLUDED"
            )

            // Focus moves to the barcode field only after the state reset, so scanning starts on
            // the new transaction.
            updateFocusTarget(ReturBeliState.FocusTarget.Barcode)
        }
    }

    fun onSearchTermChange(value: String) {
        state = state.copy(searchTerm = value)
    }

    fun onDateFilterChange(filter: String) {
        // Any filter change resets paging to the first page before reloading, since the old page
        // number may exceed the new result count.
        state = state.copy(historyPage = 1, historyDateFilter = filter)
        scope.launch { loadHistory() }
    }

    fun onStartDateChange(date: String) {
        state = state.copy(historyPage = 1, historyStartDate = date)
        // Only a custom range reloads immediately on a date change
        if (state.historyDateFilter == "Custom") {
            scope.launch { loadHistory() }
        }
    }

    fun onEndDateChange(date: String) {
        state = state.copy(historyPage = 1, historyEndDate = date)
        if (state.historyDateFilter == "Custom") {
            scope.launch { loadHistory() }
        }
    }

}
