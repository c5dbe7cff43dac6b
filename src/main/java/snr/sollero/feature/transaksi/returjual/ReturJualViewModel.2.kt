package snr.sollero.feature.transaksi.returjual

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// ── Payment type constants ────────────────────────────────────────────────────

object ReturPayTypes {
    const val CASH     = "Cash"
    const val GIRO     = "Giro"
    const val TRANSFER = "Bank Transfer"
    const val CEK      = "Cek Tunai"
    const val DP       = "DP"
}

// ── Side-effect events ────────────────────────────────────────────────────────

sealed class ReturJualEvent {
    data object FinishSuccess   : ReturJualEvent()
    data object PrintLabel      : ReturJualEvent()
    data object ReloadRiwayat   : ReturJualEvent()
}

class ReturJualViewModel(
    private val repo       : ReturJualRepository,
    private val fakturRepo : FakturRepository,
    private val menuRepo   : MenupageRepository,
    private val authStore  : AuthDataStore
) : ViewModel() {

    // ── State ──────────────────────────────────────────────────────────────────

    var state by mutableStateOf(ReturJualState())
        private set

    /**
     * Buffered so events sent while no collector is active wait instead of suspending the sender.
     */
    private val _events = Channel<ReturJualEvent>(Channel.BUFFERED)
    val events: Flow<ReturJualEvent> = _events.receiveAsFlow()

    private var batchSearchJob: Job? = null

    // ── Cart Item Actions ──────────────────────────────────────────────────────

    fun removeItem(index: Int) {
        // removeAt throws if index is out of range; unlike the other item actions there is no
        // getOrNull guard here.
        val updated = state.cartItems.toMutableList().also { it.removeAt(index) }
        state = state.copy(cartItems = updated)
        // Payment fields depend on the cart contents, so they are recomputed after every removal.
        refreshPaymentFields()
    }

    fun toggleExpiredFlag(index: Int) {
        val item = state.cartItems.getOrNull(index) ?: return
        // Turning the flag on also opens the picker for that item; turning it off closes it.
        val nowExpired = !item.tempTglExpired
        val updated = state.cartItems.toMutableList().also { list ->
            list[index] = item.copy(
                tempTglExpired       = nowExpired,
                showTglExpiredPicker = nowExpired
            )
        }
        state = state.copy(cartItems = updated)
    }

    fun openTglExpiredPicker(index: Int) {
        state = state.copy(cartActiveItemIndex = index, showTglExpiredPicker = true)
    }

    fun closeTglExpiredPicker() {
        state = state.copy(showTglExpiredPicker = false)
    }

    fun confirmTglExpired(tgl: Long) {
        val index = state.cartActiveItemIndex
        // The picker acts on cartActiveItemIndex set by openTglExpiredPicker; a stale or -1 index
        // is ignored.
        val item = state.cartItems.getOrNull(index) ?: return
        // Locale.US keeps the digits ASCII whatever the device locale is.
        val fmt = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val updated = state.cartItems.toMutableList().also { list ->
            list[index] = item.copy(tglExpired = fmt.format(Date(tgl)), showTglExpiredPicker = false)
        }
        state = state.copy(cartItems = updated, showTglExpiredPicker = false)
    }

    fun updateExpiredInput(index: Int, value: String) {
        val item = state.cartItems.getOrNull(index) ?: return
        val input = value.filter { it.isDigit() }.take(6)
        val prefix = item.expPrefix

        // When the typed digits already begin with the prefix, the prefix is cut off so it is not
        // stored twice; the remaining digits are capped so prefix plus digits fit in six.
        val digitsOnly = if (input.startsWith(prefix) && input.length > prefix.length) {
            input.substring(prefix.length).take(6 - prefix.length)
        } else {
            input.take(6 - prefix.length)
        }

        // Month is clamped into 1..12 and zero-padded, e.g. "13" becomes "12" and "0" becomes
        // "01"; if the two digits don't parse, they are padded as typed.
        val mm = digitsOnly.take(2).toIntOrNull()?.coerceIn(1, 12)?.toString()?.padStart(2, '0')
            ?: digitsOnly.take(2).padStart(2, '0')
        // Year digits are right-padded with zeros to four, so a partial "2" becomes "2000" while
        // typing.
        val yyy = digitsOnly.drop(2).padEnd(4, '0')
        val raw = "$prefix$mm$yyy"

        val updated = state.cartItems.toMutableList().also { list ->
            list[index] = item.copy(tempTglExpired = true, expInput = raw)
        }
        state = state.copy(cartItems = updated)
    }

    fun confirmExpiredInput(index: Int) {
        val item = state.cartItems.getOrNull(index) ?: return
        val input = item.expInput
        val prefix = item.expPrefix

        // Nothing beyond the prefix has been typed, so there is nothing to convert and the item is
        // left unchanged.
        if (input.length <= prefix.length) return

        // This assumes a one-character prefix: the month is read from positions 1–2 and the year
        // from position 3 on.
        val mm = input.drop(1).take(2).padStart(2, '0')
        val yyyStr = input.drop(3)

        val month = mm.toIntOrNull() ?: return
        if (month !in 1..12) return

        // A year shorter than four digits is padded to three and offset from 2000, e.g. "25"
        // becomes "250" and then 2250; a full four-digit year is used as typed.
        val y = if (yyyStr.length < 4) (2000 + yyyStr.padEnd(3, '0').take(3).toInt()).toString()
        else yyyStr.toIntOrNull()?.toString() ?: return
        // Only month and year are entered, so the stored date is always the first of that month,
        // e.g. "2026-03-01".
        val converted = "$y-$mm-01"

        val updated = state.cartItems.toMutableList().also { list ->
            list[index] = item.copy(tglExpired = converted, tempTglExpired = false, expInput = "")
        }
        state = state.copy(cartItems = updated)
    }

    // ── Batch Selection Sheet ─────────────────────────────────────────────────

    fun openBatchDialog(index: Int) {
        val item = state.cartItems.getOrNull(index) ?: return
        // An item with no product id has no batches to look up, so the sheet is not opened.
        if (item.idProduct.isEmpty()) return

        state = state.copy(
            batchDialogIndex      = index,
            showBatchDialog       = true,
            isBatchLoading        = true,
            batchSearchQuery      = "",
            batchSearchResults    = emptyList<TstStkEntity>().toImmutableList(),
            isBatchSearching      = false,
            isBatchDropdownActive = false,
            batchAppliedSearchTerm= ""
        )

        viewModelScope.launch {
            try {
                val batches = repo.getBatchesByProduct(item.idProduct)
                state = state.copy(
                    batchDialogData = batches.toImmutableList(),
                    isBatchLoading  = false
                )
            } catch (e: Exception) {
                state = state.copy(
                    batchDialogData = emptyList<TstStkEntity>().toImmutableList(),
                    isBatchLoading  = false
                )
            }
        }
    }

    fun onBatchSearchQueryChange(query: String) {
        state = state.copy(batchSearchQuery = query)
        // Each keystroke cancels the pending search, so only the latest query after a 300 ms pause
        // reaches the repository.
        batchSearchJob?.cancel()
        // Queries shorter than two characters clear the dropdown instead of searching.
        if (query.length < 2) {
            state = state.copy(
                isBatchSearching       = false,
                isBatchDropdownActive = false,
                batchSearchResults     = emptyList<BarangEntity>().toImmutableList(),
                batchAppliedSearchTerm = ""
            )
            return
        }
        batchSearchJob = viewModelScope.launch {
            state = state.copy(isBatchSearching = true)
            delay(300)
            try {
                val results = menuRepo.searchProductsForGrid(
                    query      = query,
                    idHeadToko = state.idBranch.ifEmpty { authStore.getString(AuthDataStore.APP_HEAD_TOKO) ?: "" }
                )
                state = state.copy(
                    batchSearchResults     = results.toImmutableList(),
                    isBatchSearching       = false,
                    isBatchDropdownActive = results.isNotEmpty() && query.length >= 2,
                    batchAppliedSearchTerm = query
                )
            } catch (e: Exception) {
                state = state.copy(isBatchSearching = false, isBatchDropdownActive = false, batchSearchResults = emptyList<BarangEntity>().toImmutableList())
            }
        }
    }

    fun selectBatchDropdownItem(barang: BarangEntity) {
        // Cancels any in-flight search so its results cannot reopen the dropdown after a pick.
        batchSearchJob?.cancel()
        state = state.copy(
            batchSearchQuery      = barang.productName,
            isBatchDropdownActive = false,
            batchSearchResults    = emptyList<BarangEntity>().toImmutableList(),
            isBatchSearching      = false,
            batchAppliedSearchTerm= barang.productName
        )
        viewModelScope.launch {
            state = state.copy(isBatchLoading = true)
            try {
                val batches = repo.getBatchesByProduct(barang.idProduct)
                state = state.copy(
                    batchDialogData = batches.toImmutableList(),
                    isBatchLoading  = false
                )
            } catch (e: Exception) {
                state = state.copy(
                    batchDialogData = emptyList<TstStkEntity>().toImmutableList(),
                    isBatchLoading  = false
                )
            }
        }
    }

    fun closeBatchDialog() {
        state = state.copy(
            showBatchDialog        = false,
            batchDialogData        = emptyList<TstStkEntity>().toImmutableList(),
            batchDialogIndex       = -1,
            isBatchLoading         = false,
            batchSearchQuery       = "",
            batchSearchResults     = emptyList<BarangEntity>().toImmutableList(),
            isBatchSearching       = false,
            isBatchDropdownActive  = false,
            batchAppliedSearchTerm = ""
        )
    }

    fun onBatchDialogSelect(noBatch: String, tglExpired: String) {
        val idx  = state.batchDialogIndex
        // batchDialogIndex is -1 once the sheet is closed, so a late selection is dropped here.
        if (idx !in state.cartItems.indices) return
        val item = state.cartItems[idx]

        // A blank value clears the field
        val updated = state.cartItems.toMutableList().also { list ->
            list[idx] = item.copy(
                noBatch    = noBatch.ifBlank { null },
                tglExpired = tglExpired.ifBlank { null }
            )
        }
        state = state.copy(showBatchDialog = false, cartItems = updated)
    }

}
