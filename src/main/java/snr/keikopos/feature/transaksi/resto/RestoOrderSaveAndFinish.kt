/*
 * Finishes a paid restaurant order by saving it, then printing the paid bill and clearing the
 * table and cart state the caller holds. The caller's state comes in as getter and setter lambdas
 * plus a SnapshotStateMap, so the function changes UI state without owning it. The steps run
 * strictly in sequence, and a failed save stops everything after its error snackbar.
 */
package snr.keikopos.feature.transaksi.resto

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.data.SessionManager
import snr.keikopos.db.dao.MejaDao
import snr.keikopos.db.dao.RestoCartDao
import snr.keikopos.db.entities.MejaEntity
import snr.keikopos.global.ToastLevel
import snr.keikopos.hardware.ReceiptService
import snr.keikopos.shared.repository.AppErrorLog

/**
 * Handles: saveOrder → snackbar → receipt → meja reset → cart clear.
 * selectedMeja, listMeja and pendingGabungSelectedIds are read through lambdas so that
 * the current state is used after each suspension.
 */
internal suspend fun saveRestoOrderPayment(
    isGabung: Boolean, currentItems: List<CartItem>,
    subForPayment: Double, pdForPayment: Double, svcForPayment: Double, ppnForPayment: Double,
    totalForPayment: Double, discAkhir: Double, metodeBayar: String, jumlahBayar: Double,
    bank: String, noKartu: String, cashAmt: Double, cardAmt: Double,
    selectedMeja: () -> MejaEntity?, tipeOrder: String, namaPelayan: String, customerKode: String,
    scope: CoroutineScope, taxCalc: TaxResult, mejaDao: MejaDao,
    printedBillIds: MutableState<Set<String>>,
    currentMejaId: String,
    snackbarHostState: SnackbarHostState, setSnackbarLevel: (ToastLevel) -> Unit,
    sessionManager: SessionManager, receiptService: ReceiptService, customerNama: String,
    listMeja: () -> List<MejaEntity>, setListMeja: (List<MejaEntity>) -> Unit, setSelectedMeja: (MejaEntity?) -> Unit,
    pendingGabungSelectedIds: () -> Set<String>, cartPerMeja: SnapshotStateMap<String, List<CartItem>>,
    setPendingGabungItems: (List<CartItem>) -> Unit, setPendingGabungSelectedIds: (Set<String>) -> Unit,
    restoCartDao: RestoCartDao, setPendingReprintId: (String?) -> Unit,
    setPendingReprintItems: (List<CartItem>) -> Unit, setPendingReprintTax: (TaxResult?) -> Unit,
) {
    // A merged order carries no single table, so the table reset below is skipped for it.
    val targetMeja = if (isGabung) null else selectedMeja()
    // The stored grand total already has the final discount taken off: a total of 45000 with a
    // discount of 3000 is saved as 42000.
    val saveResult = RestoOrderAction.saveOrder(
        cartItems       = currentItems,
        meja            = targetMeja,
        tipeOrder       = if (isGabung) "GABUNG" else tipeOrder,
        namaPelayan     = namaPelayan,
        subtotal        = subForPayment,
        pajakDaerah     = pdForPayment,
        service         = svcForPayment,
        ppn             = ppnForPayment,
        grandTotal      = totalForPayment - discAkhir,
        metodeBayar     = metodeBayar,
        jumlahBayar     = jumlahBayar,
        bank            = bank,
        noKartu         = noKartu,
        customer        = customerKode.ifBlank { null },
        discAkhir       = discAkhir,
        cashAmount      = cashAmt,
        cardAmount      = cardAmt,
    )
    // On failure this waits for the error snackbar and then returns, so nothing is printed or
    // reset. On success the first element is the transaction number.
    val noTrx = saveResult.getOrElse { e -> snackbarHostState.showSnackbar("Gagal simpan: ${e.message}"); return }.first
    // The failure case has already returned, so the non-null assertion holds here. The second
    // element is the list of warnings.
    val warnings = saveResult.getOrNull()!!.second
    // Both snackbars are launched in scope so printing is not held up until they are dismissed.
    // The success level is set only when there are no warnings.
    if (warnings.isNotEmpty()) scope.launch { showWarningsSnackbar(snackbarHostState, warnings) }
    else { setSnackbarLevel(ToastLevel.Success); scope.launch { showSuccessSnackbar(snackbarHostState, noTrx) } }
    // Change is the cash part minus the discounted total, floored at zero: cash 50000 against
    // total 42000 prints 8000. A print failure is only logged so the table and cart still get
    // reset.
    try { printPaidRestoBill(sessionManager, receiptService, customerNama, currentItems, taxCalc, noTrx, metodeBayar, cashAmt, cardAmt, maxOf(0.0, cashAmt - (totalForPayment - discAkhir))) }
    catch (e: Exception) { println("Error printing resto receipt after payment: ${e.message}"); AppErrorLog.lapor("UI", "loadHistoryDetail", "Error printing resto receipt after payment: ${e.message}", e::class.simpleName) }
    // The table status is written to the database first, and then the in-memory list is updated to
    // match.
    if (targetMeja != null) {
        mejaDao.updateStatus(targetMeja.id, "KOSONG")
        setListMeja(listMeja().map { if (it.id == targetMeja.id) it.copy(status = "KOSONG") else it })
        // The getter is read again after the suspensions, so the selection is replaced only if it
        // still points at this table.
        if (selectedMeja()?.id == targetMeja.id) setSelectedMeja(listMeja().find { it.id == targetMeja.id })
    }
    // Merged carts are only emptied in memory, while a single table's cart goes through updateCart
    // with restoCartDao.
    if (isGabung) {
        pendingGabungSelectedIds().forEach { id -> cartPerMeja[id] = emptyList() }
        setPendingGabungItems(emptyList()); setPendingGabungSelectedIds(emptySet())
    } else updateCart(cartPerMeja, currentMejaId, scope, restoCartDao, emptyList())
    // Drops this table from the printed-bill set, so its next order starts out unprinted.
    printedBillIds.value -= currentMejaId
    // Clears any pending reprint so it cannot point at the settled order.
    setPendingReprintId(null); setPendingReprintItems(emptyList()); setPendingReprintTax(null)
}
