package snr.keikopos.feature.transaksi.penjualan.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import kotlinx.coroutines.launch
import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.JualOrderHeadEntity
import snr.keikopos.global.CustomInput
import snr.keikopos.shared.repository.JualOrderRepository

/**
 * The suppressions cover the length of this composable and its parameter count.
 */
@Suppress("LongMethod", "LongParameterList")
@Composable
fun SalesOrderListView(
    repository: JualOrderRepository,
    sessionManager: SessionManager,
    itemRepository: ItemRepository,
    onCreateNew: () -> Unit,
    onSelectOrder: (docNumber: String) -> Unit,
    onLoadForReceipt: ((docNumber: String) -> Unit)? = null,
    modifier: Modifier = Modifier
) {

    val coroutineScope = androidx.compose.runtime.rememberCoroutineScope()
    val hariIni = rememberTodayIso()

    var orders by androidx.compose.runtime.remember { mutableStateOf<List<JualOrderHeadEntity>>(emptyList()) }
    var isLoading by androidx.compose.runtime.remember { mutableStateOf(false) }

    var search by androidx.compose.runtime.remember { mutableStateOf("") }
    // The list opens filtered to FILTER_OPEN rather than showing every status.
    var statusFilter by androidx.compose.runtime.remember { mutableStateOf(FILTER_OPEN) }
    // Both ends of the date range start at today, so the first load shows only today's orders.
    var fromDate by androidx.compose.runtime.remember { mutableStateOf(hariIni) }
    var toDate by androidx.compose.runtime.remember { mutableStateOf(hariIni) }
    // Incrementing this counter is the only way shown here to force a reload when none of the
    // filters changed, as after a delete.
    var reloadKey by androidx.compose.runtime.remember { mutableStateOf(0) }
    // A non-null value opens the print preview; setting it back to null closes it.
    var printHtml by androidx.compose.runtime.remember { mutableStateOf<String?>(null) }
    // A non-null value shows the delete confirmation for that order; null hides it.
    var deleteTarget by androidx.compose.runtime.remember { mutableStateOf<JualOrderHeadEntity?>(null) }

    val snackbarHostState = androidx.compose.runtime.remember { SnackbarHostState() }

    // --- Sort state: kolom aktif & arah (true=naik/A→Z, false=turun/Z→A) ---
    var urut by androidx.compose.runtime.remember { mutableStateOf(URUT_TANGGAL) }
    // Starts false, so the initial URUT_TANGGAL sort runs descending (Z→A).
    var urutNaik by androidx.compose.runtime.remember { mutableStateOf(false) }

    requestKasbonFeature(repository, sessionManager, snackbarHostState, coroutineScope)

    // Every filter value plus reloadKey is handed over, so a change to any of them reaches the
    // loader on the next recomposition.
    triggerReload(
        coroutineScope, fromDate, toDate, statusFilter, search, repository, reloadKey,
        { isLoading = it }, { orders = it }
    )

    DeleteOrderDialog(
        target = deleteTarget,
        onDismissTarget = { deleteTarget = null },
        onConfirm = { order ->
            coroutineScope.launch {
                // On success the snackbar is shown before the dialog target is cleared and
                // reloadKey is bumped, so the list reload is what drops the deleted row; on
                // failure only the dialog closes and the list is left as it was.
                hapusOrderJob(repository, order, onSuccess = {
                    snackbarHostState.showSnackbar("Order ${order.noTrx ?: order.noSo} dihapus.")
                    deleteTarget = null
                    reloadKey++
                }, onFailure = {
                    snackbarHostState.showSnackbar("Gagal hapus order: ${it.message}")
                    deleteTarget = null
                })
            }
        }
    )

    PrintPreviewDialog(
        html = printHtml,
        onDismiss = { printHtml = null },
        onPrint = { html -> WebPrinter(html) }
    )
}

// -----------------------------------------------------------------------------
// State helper accessors
// -----------------------------------------------------------------------------

private fun getOrders(
    ordersDelegate: androidx.compose.runtime.MutableState<List<JualOrderHeadEntity>>
): List<JualOrderHeadEntity> = ordersDelegate.value
private fun setOrders(
    ordersDelegate: androidx.compose.runtime.MutableState<List<JualOrderHeadEntity>>,
    list: List<JualOrderHeadEntity>
) { ordersDelegate.value = list }

private fun getIsLoading(
    isLoadingDelegate: androidx.compose.runtime.MutableState<Boolean>
): Boolean = isLoadingDelegate.value
private fun setIsLoading(
    isLoadingDelegate: androidx.compose.runtime.MutableState<Boolean>, value: Boolean
) { isLoadingDelegate.value = value }

private fun getSearch(
    searchDelegate: androidx.compose.runtime.MutableState<String>
): String = searchDelegate.value
private fun setSearch(
    searchDelegate: androidx.compose.runtime.MutableState<String>, value: String
) { searchDelegate.value = value }

private fun getStatusFilter(
    statusFilterDelegate: androidx.compose.runtime.MutableState<String>
): String = statusFilterDelegate.value
private fun setStatusFilter(
    statusFilterDelegate: androidx.compose.runtime.MutableState<String>, value: String
) { statusFilterDelegate.value = value }

private fun getFromDate(
    fromDateDelegate: androidx.compose.runtime.MutableState<String>
): String = fromDateDelegate.value
private fun setFromDate(
    fromDateDelegate: androidx.compose.runtime.MutableState<String>, value: String
) { fromDateDelegate.value = value }

private fun getToDate(
    toDateDelegate: androidx.compose.runtime.MutableState<String>
): String = toDateDelegate.value
private fun setToDate(
    toDateDelegate: androidx.compose.runtime.MutableState<String>, value: String
) { toDateDelegate.value = value }

/**
 * Unlike the other accessors these two are public, so code outside this file can read or bump the
 * reload counter.
 */
fun getReloadKey(reloadKeyDelegate: androidx.compose.runtime.MutableState<Int>): Int = reloadKeyDelegate.value
fun setReloadKey(reloadKeyDelegate: androidx.compose.runtime.MutableState<Int>, value: Int) { reloadKeyDelegate.value = value }

private fun getPrintHtml(printHtmlDelegate: androidx.compose.runtime.MutableState<String?>): String? = printHtmlDelegate.value
private fun setPrintHtml(printHtmlDelegate: androidx.compose.runtime.MutableState<String?>, value: String?) { printHtmlDelegate.value = value }

private fun getDeleteTarget(
    deleteTargetDelegate: androidx.compose.runtime.MutableState<JualOrderHeadEntity?>
): JualOrderHeadEntity? = deleteTargetDelegate.value
/**
 * Public as well; passing null closes the delete dialog.
 */
fun setDeleteTarget(
    deleteTargetDelegate: androidx.compose.runtime.MutableState<JualOrderHeadEntity?>,
    entity: JualOrderHeadEntity?
) { deleteTargetDelegate.value = entity }

private fun getUrut(
    urutDelegate: androidx.compose.runtime.MutableState<String>
): String = urutDelegate.value
private fun setUrut(
    urutDelegate: androidx.compose.runtime.MutableState<String>, value: String
) { urutDelegate.value = value }

private fun getUrutNaik(
    urutNaikDelegate: androidx.compose.runtime.MutableState<Boolean>
): Boolean = urutNaikDelegate.value
private fun setUrutNaik(
    urutNaikDelegate: androidx.compose.runtime.MutableState<Boolean>, value: Boolean
) { urutNaikDelegate.value = value }

// -----------------------------------------------------------------------------
// Comparator selectors (pure)
// -----------------------------------------------------------------------------

private fun pembandingSoTanggal(it: JualOrderHeadEntity): String = it.tanggal

private fun pembandingSoNamaCustomer(it: JualOrderHeadEntity): String = it.namaCustomer

private fun pembandingSoStatus(it: JualOrderHeadEntity): String = it.status

private fun pembandingSoSalesman(it: JualOrderHeadEntity): String = it.salesman

/**
 * The only numeric key; the other selectors compare strings.
 */
private fun pembandingSoTotal(it: JualOrderHeadEntity): Double = it.total

// -----------------------------------------------------------------------------
// Handlers
// -----------------------------------------------------------------------------

/**
 * Menjalankan cetak pesanan di coroutine; pesanan dianggap sudah terkirim bila
 * statusnya bukan OPEN atau sudah memiliki noTrx.
 */
private fun onCetakPesanan(
    scope: kotlinx.coroutines.CoroutineScope,
    repository: JualOrderRepository,
    sessionManager: SessionManager,
    snackbarHostState: SnackbarHostState,
    order: JualOrderHeadEntity
) {
    // An order counts as delivered once its status leaves "OPEN" or it carries a noTrx; either
    // condition alone is enough, so an OPEN order that already has a noTrx is still treated as
    // delivered.
    val delivered = order.status != "OPEN" || order.noTrx != null
    // The delivered flag is computed before launching, so the print job works from the order
    // snapshot passed in here rather than any later state change.
    scope.launch { cetakPesananJob(repository, order, sessionManager, delivered, snackbarHostState) }
}

private fun onSearchChange(searchDelegate: androidx.compose.runtime.MutableState<String>, value: String) { setSearch(searchDelegate, value) }
private fun onStatusFilterChange(statusFilterDelegate: androidx.compose.runtime.MutableState<String>, value: String) { setStatusFilter(statusFilterDelegate, value) }
private fun onFromDateChange(fromDateDelegate: androidx.compose.runtime.MutableState<String>, value: String) { setFromDate(fromDateDelegate, value) }
private fun onToDateChange(toDateDelegate: androidx.compose.runtime.MutableState<String>, value: String) { setToDate(toDateDelegate, value) }

@Composable
private fun SearchField(
    searchDelegate: androidx.compose.runtime.MutableState<String>,
    modifier: Modifier
) {
    // The hint and tooltip promise matching on SO number, customer and salesman; the matching
    // itself happens wherever the search value is used for loading, not in this field.
    CustomInput(
        value = getSearch(searchDelegate),
        onValueChange = { onSearchChange(searchDelegate, it) },
        hint = "Cari No. SO / Pelanggan / Salesman",
        modifier = modifier,
        leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
        tooltip = "Cari Sales Order berdasarkan nomor SO, kode/nama pelanggan, atau salesman"
    )
}

private fun onUrutChange(urutDelegate: androidx.compose.runtime.MutableState<String>, value: String) { setUrut(urutDelegate, value) }
private fun onUrutNaikChange(urutNaikDelegate: androidx.compose.runtime.MutableState<Boolean>, value: Boolean) { setUrutNaik(urutNaikDelegate, value) }

/**
 * Resets both ends of the range to the same day, giving a single-day filter.
 */
private fun onFromDateAndToDateToday(
    hariIni: String,
    fromDateDelegate: androidx.compose.runtime.MutableState<String>,
    toDateDelegate: androidx.compose.runtime.MutableState<String>
) {
    setFromDate(fromDateDelegate, hariIni)
    setToDate(toDateDelegate, hariIni)
}
