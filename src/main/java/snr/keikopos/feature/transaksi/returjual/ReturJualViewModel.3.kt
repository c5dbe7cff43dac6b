package snr.keikopos.feature.transaksi.returjual

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import snr.keikopos.data.SessionManager
import snr.keikopos.models.ReturJualHeadModel
import snr.keikopos.util.IdGenerator
import snr.keikopos.util.TransactionType
import java.util.UUID

// Customer and location loading, the new-transaction start and the history filter handlers.
// Members declared elsewhere in this class that this code uses:
//   private val lokasiRepository: LokasiRepository
//   private val customerRepository: CustomerRepository
//   var state: ReturJualState
//   suspend fun loadHistory()
//   fun updateFocusTarget(target: ReturJualState.FocusTarget?)
class ReturJualViewModel(
    private val sessionManager: SessionManager,
    private val scope: CoroutineScope
) {
    private suspend fun loadCustomers() {
        try {
            val customers = customerRepository.getCustomerFlow().first()
            state = state.copy(customers = customers)
        } catch (e: Exception) {
            println("Error load customers: ${e.message}")
            snr.keikopos.shared.repository.AppErrorLog.lapor("UI", "loadCustomers", "Error load customers: ${e.message}", e::class.simpleName)
        }
    }

    private suspend fun loadLokasi() {
        try {
            val lokasiList = lokasiRepository.getLokasiList()
            val defaultLokasi = sessionManager.lokasi
            
            // Picks the location in priority order: a previously chosen code still present in the
            // list, then the session location if listed, then the first list entry. The last
            // fallback gives a value only when the list is empty, so a blank session location
            // still yields "TK" rather than an empty selection.
            val finalLokasi = when {
                // 1. Gunakan yang sudah dipilih sebelumnya jika masih ada di list
                state.selectedLokasi.isNotBlank() && lokasiList.any { it.kode == state.selectedLokasi } -> state.selectedLokasi
                // 2. Prioritaskan lokasi dari sesi apabila ada di list
                lokasiList.any { it.kode == defaultLokasi } -> defaultLokasi
                // 3. Jika lokasi sesi tidak ada di daftar, gunakan item pertama
                lokasiList.isNotEmpty() -> lokasiList.first().kode
                // 4. Jika daftar benar-benar kosong, gunakan default sesi atau fallback teknis
                else -> defaultLokasi.takeIf { it.isNotBlank() } ?: "TK"
            }
            state = state.copy(
                lokasiList = lokasiList,
                selectedLokasi = finalLokasi
            )
        } catch (e: Exception) {
            println("Error load lokasi: ${e.message}")
            snr.keikopos.shared.repository.AppErrorLog.lapor("UI", "loadLokasi", "Error load lokasi: ${e.message}", e::class.simpleName)
        }
    }

    fun toggleView() {
        state = state.copy(showList = !state.showList)
        // Reads the already toggled value: showing the list reloads history, and leaving it starts
        // a new transaction instead of restoring the old one.
        if (state.showList) {
            scope.launch { loadHistory() }
        } else {
            newTransaction()
        }
    }

    fun newTransaction() {
        scope.launch {
            // Number generation suspends, so the whole reset runs inside the coroutine and the
            // state changes only after a number is available.
            val rtno = IdGenerator.generateTrxNo(TransactionType.RETUR_PENJUALAN)
            // Resets every entry, search and print field in one copy, so nothing from the previous
            // transaction carries into the new one. The head gets a fresh UUID, the generated
            // number, customer "000" and position "RESERVED".
            state = state.copy(
                rtno_r = "",
                qty = 1.0,
                cashAmount = 0.0,
                selectedItem = null,
                lines = emptyList(),
                currentHead = ReturJualHeadModel(
                    id = UUID.randomUUID().toString(),
                    rtno = rtno,
                    custno = "000",
                    position = "RESERVED",
                    createdBy = sessionManager.userId
                ),
                showPrint = false,
                printLines = emptyList(),
                printHead = null,
                printPayments = emptyList(),
                showInvoiceSearch = false,
                invoiceSearchResults = emptyList(),
                selectedInvoice = null,
                invoiceSearchQuery = "",
                showProductSearch = false,
                productSearchResults = emptyList(),
                selectedProduct = null,
                productSearchQuery = ""
            )
            // Focus moves to the barcode field only after the new head is in state.
            updateFocusTarget(ReturJualState.FocusTarget.Barcode)
        }
    }

    fun onSearchTermChange(value: String) {
        state = state.copy(searchTerm = value)
    }

    fun onDateFilterChange(filter: String) {
        // Changing the filter returns paging to the first page before reloading.
        state = state.copy(currentPage = 1, historyDateFilter = filter)
        scope.launch { loadHistory() }
    }

    fun onStartDateChange(date: String) {
        state = state.copy(currentPage = 1, historyStartDate = date)
        // The start date only affects the "Custom" filter, so other filters skip the reload but
        // still reset the page.
        if (state.historyDateFilter == "Custom") {
            scope.launch { loadHistory() }
        }
    }

}
