/*
 * Drives the receivable-payment screen: a customer is picked, its unpaid sales invoices and
 * balance are loaded, and amounts are queued per invoice as rows in daftarBayar. Saving writes
 * those rows through the piutang repository and then reloads invoices and history. All screen data
 * lives in one Compose-observable PenerimaanPiutangState, replaced by copy on each change, and
 * coroutines run on a Main-dispatched supervisor scope. Deleting a history entry goes through
 * checkAuthorization, which either runs the action at once or parks it until confirmAuth succeeds.
 * dispose cancels all outstanding work.
 */
package snr.keikopos.feature.transaksi.penerimaan_piutang

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.db.entities.hasPermission
import snr.keikopos.feature.shared.AuthState
import snr.keikopos.feature.transaksi.kas_keluar.BARIS_PER_HALAMAN
import snr.keikopos.feature.transaksi.kas_keluar.rentangRiwayat
import snr.keikopos.feature.transaksi.kas_keluar.userBerhakEditing
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatCurrency
import snr.keikopos.models.JualHeadModel
import snr.keikopos.models.PiutangModel
import snr.keikopos.models.CustomerModel
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.util.DateTimeUtils

/**
 * Penerimaan piutang: pilih customer, lalu per faktur penjualan belum lunas isi jumlah yang diterima
 * dan tambahkan sebagai baris; simpan memotong sisa tiap faktur. Jumlah kosong atau melebihi sisa
 * faktur ditolak.
 */
class PenerimaanPiutangViewModel(private val switcher: RepositorySwitcher, private val sessionManager: SessionManager) {
    /**
     * SupervisorJob keeps one failing child from cancelling the whole scope, and Dispatchers.Main
     * keeps every state write on the UI thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    /**
     * A getter, so every call reads whichever piutang repository the switcher returns at that
     * moment.
     */
    private val repo get() = switcher.piutangRepository
    /**
     * Full unpaged result of the last history query; loadHistory slices it into state.historyList
     * and sums it into totalSum.
     */
    private var semuaRiwayat: List<PiutangModel> = emptyList()
    /**
     * Kept so a newer history load can cancel an older one still in flight, which stops results
     * from landing out of order.
     */
    private var historyJob: Job? = null
    /**
     * Action waiting for a supervisor login: set by checkAuthorization, run once by confirmAuth,
     * dropped by closeAuth.
     */
    private var pendingAuthAction: (() -> Unit)? = null

    /**
     * Starts with cash (TUNAI) as the method; the internal setter lets only this module replace
     * the state.
     */
    var state by mutableStateOf(PenerimaanPiutangState(metodeBayar = "TUNAI"))
        internal set
    var customers by mutableStateOf<List<CustomerModel>>(emptyList())
        private set

    init {
        // A failed customer fetch leaves the list empty instead of throwing.
        scope.launch { customers = runCatching { switcher.customerRepository.getCustomerList() }.getOrDefault(emptyList()) }
        loadHistory()
    }

    fun onCustomerSelected(customer: CustomerModel) {
        // Resets the draft to a fresh piutangTrx keyed to the customer, with no selected invoice
        // and no queued rows, and moves focus to the invoice field.
        state = state.copy(
            selectedCustomer = customer, piutangTrx = PiutangModel(customer.kode, customer.nama.orEmpty()),
            selectedFaktur = null, daftarBayar = emptyList(), focusTarget = PenerimaanPiutangState.FocusTarget.FAKTUR,
        )
        // muatFaktur reads state.selectedCustomer, so it must run after the copy above.
        muatFaktur()
    }

    private fun muatFaktur() {
        val kode = state.selectedCustomer?.kode ?: return
        scope.launch {
            try {
                val faktur = repo.fakturBelumLunas(kode)
                val saldo = repo.saldoCustomer(kode)
                // If the user switched customer while the two calls were pending, this result
                // belongs to the old customer and is dropped.
                if (state.selectedCustomer?.kode != kode) return@launch
                // saldoAkhir subtracts rows already queued; e.g. saldo 1,000,000 with queued rows
                // of 250,000 and 100,000 gives 650,000.
                state = state.copy(listFaktur = faktur, saldoAwal = saldo, saldoAkhir = saldo - state.daftarBayar.sumOf { it.bayar })
            } catch (e: Exception) {
                toast("Gagal memuat faktur: ${e.message}", ToastLevel.Danger)
            }
        }
    }

    /** Sisa faktur [f] setelah baris yang sudah disusun untuknya. */
    fun sisaFaktur(f: JualHeadModel): Double = f.sisa - state.daftarBayar.filter { it.jualId == f.id }.sumOf { it.bayar }

    fun onFakturSelected(f: JualHeadModel) {
        // sisaFaktur already deducts queued rows for this invoice, so sisa 500,000 with a queued
        // 200,000 row leaves 300,000 available.
        val sisa = sisaFaktur(f)
        // sisaFakturAkhir previews the remainder after the amount currently typed in the draft.
        state = state.copy(selectedFaktur = f, sisaFakturAwal = sisa, sisaFakturAkhir = sisa - state.piutangTrx.bayar, focusTarget = PenerimaanPiutangState.FocusTarget.JUMLAH)
    }

    fun onJumlahChanged(jumlah: Double) {
        // Keeps the preview in step: sisaFakturAwal 300,000 with 120,000 typed shows 180,000.
        state = state.copy(piutangTrx = state.piutangTrx.copy(bayar = jumlah), sisaFakturAkhir = state.sisaFakturAwal - jumlah)
    }

    /**
     * Any method other than TUNAI marks the payment as card/non-cash.
     */
    fun onMetodeChanged(metode: String) { state = state.copy(metodeBayar = metode, isCardPayment = metode != "TUNAI") }
    fun onBankChanged(value: String) { state = state.copy(piutangTrx = state.piutangTrx.copy(bank = value)) }
    fun onKeteranganChanged(value: String) { state = state.copy(piutangTrx = state.piutangTrx.copy(keterangan = value)) }

    /** Tambahkan faktur terpilih dengan jumlah bayarnya sebagai baris dokumen. */
    fun tambahBaris() {
        val f = state.selectedFaktur
        val bayar = state.piutangTrx.bayar
        // Checks run in this order and only the first failing one is toasted; nothing is added
        // then.
        when {
            state.selectedCustomer == null -> toast("Customer belum dipilih", ToastLevel.Warning)
            f == null -> toast("Faktur belum dipilih", ToastLevel.Warning)
            bayar <= 0.0 -> toast("Jumlah bayar harus lebih dari 0", ToastLevel.Warning)
            // The 0.005 tolerance absorbs floating-point error so paying exactly the shown
            // remainder passes; with sisaFakturAwal 300,000, 300,000.004 is accepted and 300,001
            // rejected.
            bayar > state.sisaFakturAwal + 0.005 -> toast("Pembayaran melebihi sisa piutang faktur ${f.noTrx.orEmpty()} (${formatCurrency(state.sisaFakturAwal)})", ToastLevel.Warning)
            else -> {
                // Each row copies the draft piutangTrx stamped with the invoice id and number; one
                // invoice may get several rows, and sisaFaktur sums them all.
                val baris = state.daftarBayar + state.piutangTrx.copy(jualId = f.id, noFaktur = f.noTrx, bayar = bayar)
                // Clears the selection and typed amount so the next row starts fresh, and
                // recomputes saldoAkhir from every queued row.
                state = state.copy(
                    daftarBayar = baris, selectedFaktur = null, piutangTrx = state.piutangTrx.copy(bayar = 0.0),
                    sisaFakturAwal = 0.0, sisaFakturAkhir = 0.0, saldoAkhir = state.saldoAwal - baris.sumOf { it.bayar },
                    focusTarget = PenerimaanPiutangState.FocusTarget.FAKTUR,
                )
            }
        }
    }

    fun hapusBaris(index: Int) {
        // Removes by position; an index outside the list leaves the rows unchanged.
        val baris = state.daftarBayar.filterIndexed { i, _ -> i != index }
        state = state.copy(daftarBayar = baris, saldoAkhir = state.saldoAwal - baris.sumOf { it.bayar })
        // An invoice still selected gets its remainder recomputed, since the removed row may have
        // belonged to it.
        state.selectedFaktur?.let { f ->
            val sisa = sisaFaktur(f)
            state = state.copy(sisaFakturAwal = sisa, sisaFakturAkhir = sisa - state.piutangTrx.bayar)
        }
    }

    fun saveTransaction() {
        // Stops a second save while one is still running.
        if (state.isSaving) return
        if (state.selectedCustomer == null) return toast("Customer belum dipilih", ToastLevel.Warning)
        if (state.daftarBayar.isEmpty()) return toast("Belum ada faktur yang dibayar", ToastLevel.Warning)
        val tanggal = DateTimeUtils.getCurrentDateTimeString()
        val metode = state.metodeBayar ?: "TUNAI"
        val t = state.piutangTrx
        // Every row gets the same timestamp, method and user; the full amount goes to tunai for
        // cash and to nonTunai otherwise, and bank and keterangan come from the current draft, not
        // the row, with blanks turned into null.
        val baris = state.daftarBayar.map { b ->
            b.copy(
                tanggal = tanggal, metodeBayar = metode, userId = sessionManager.userId,
                tunai = if (metode == "TUNAI") b.bayar else 0.0, nonTunai = if (metode == "TUNAI") 0.0 else b.bayar,
                bank = t.bank?.takeIf { metode != "TUNAI" && it.isNotBlank() }, keterangan = t.keterangan?.takeIf { it.isNotBlank() },
            )
        }
        // Set before launching so the guard above holds until the repository call ends.
        state = state.copy(isSaving = true)
        scope.launch {
            try {
                val noTrx = repo.simpan(baris)
                toast("Penerimaan piutang $noTrx tersimpan", ToastLevel.Success)
                // Keeps customer and bank in the draft but clears amount and note; invoices and
                // history reload because balances changed.
                state = state.copy(isSaving = false, daftarBayar = emptyList(), piutangTrx = t.copy(bayar = 0.0, keterangan = null))
                muatFaktur()
                loadHistory()
            } catch (e: Exception) {
                state = state.copy(isSaving = false)
                toast(e.message ?: "Gagal menyimpan", ToastLevel.Danger)
            }
        }
    }

    /**
     * The delete runs only through checkAuthorization, then reloads invoices and history since
     * removing a receipt changes balances.
     */
    fun deleteHistory(baris: PiutangModel) = checkAuthorization {
        scope.launch {
            try {
                repo.hapus(baris.noTrx)
                toast("Penerimaan piutang ${baris.noTrx} dihapus", ToastLevel.Success)
                muatFaktur()
                loadHistory()
            } catch (e: Exception) {
                toast("Gagal menghapus: ${e.message}", ToastLevel.Danger)
            }
        }
    }

    fun loadHistory() {
        // A newer request supersedes any load still running.
        historyJob?.cancel()
        historyJob = scope.launch {
            val r = rentangRiwayat(state.historyDateFilter, state.historyStartDate, state.historyEndDate)
            semuaRiwayat = try {
                repo.getRiwayat(r.from, r.to, state.searchTerm)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                toast("Gagal memuat riwayat: ${e.message}", ToastLevel.Danger)
                emptyList()
            }
            // Ceiling division with at least one page: with a page size of 10, 25 records give 3
            // pages and 0 records give 1.
            val halaman = ((semuaRiwayat.size + BARIS_PER_HALAMAN - 1) / BARIS_PER_HALAMAN).coerceAtLeast(1)
            // A page beyond the new count is pulled back, so page 5 of 3 becomes page 3.
            val kini = state.currentPage.coerceIn(1, halaman)
            // totalSum covers every record in the range, not only the visible page.
            state = state.copy(
                historyList = semuaRiwayat.drop((kini - 1) * BARIS_PER_HALAMAN).take(BARIS_PER_HALAMAN),
                totalSum = semuaRiwayat.sumOf { it.bayar }, currentPage = kini, totalPages = halaman,
            )
        }
    }

    /**
     * Does not reload; the next loadHistory call picks up the term.
     */
    fun onSearchTermChanged(value: String) { state = state.copy(searchTerm = value) }
    /**
     * Only the lower bound is enforced here; loadHistory clamps the upper bound once the page
     * count is known.
     */
    fun onPageChange(page: Int) { state = state.copy(currentPage = page.coerceAtLeast(1)); loadHistory() }
    /**
     * Any date filter change returns to page 1 before reloading.
     */
    fun onDateFilterChanged(filter: String) { state = state.copy(historyDateFilter = filter, currentPage = 1); loadHistory() }
    fun onStartDateChanged(date: String) { state = state.copy(historyStartDate = date, currentPage = 1); loadHistory() }
    fun onEndDateChanged(date: String) { state = state.copy(historyEndDate = date, currentPage = 1); loadHistory() }
    fun updateFocusTarget(target: PenerimaanPiutangState.FocusTarget?) { state = state.copy(focusTarget = target) }
    fun consumeToast() { state = state.copy(toastMessage = null) }

    /**
     * Toasts live in state; the screen shows them and clears them through consumeToast.
     */
    private fun toast(pesan: String, level: ToastLevel) { state = state.copy(toastMessage = pesan, toastLevel = level) }

    fun checkAuthorization(action: () -> Unit) {
        // A null hak akses counts as not permitted.
        if (sessionManager.currentHakAkses?.hasPermission("Editing") == true) action()
        else {
            pendingAuthAction = action
            // The users allowed to authorize are fetched in a coroutine and the dialog opens with
            // that list.
            scope.launch { state = state.copy(authState = AuthState(isAuthVisible = true, authUsers = userBerhakEditing())) }
        }
    }

    fun onAuthUserSelected(user: UserEntity) { state = state.copy(authState = state.authState.copy(selectedAuthUser = user)) }
    fun onAuthPasswordChange(value: String) { state = state.copy(authState = state.authState.copy(authPasswordInput = value)) }
    /**
     * Closing discards the pending action, so a cancelled login never runs it.
     */
    fun closeAuth() { state = state.copy(authState = AuthState()); pendingAuthAction = null }
    fun confirmAuth() {
        // Without a selected user the confirm does nothing.
        val u = state.authState.selectedAuthUser ?: return
        if (u.password != state.authState.authPasswordInput) {
            state = state.copy(authState = state.authState.copy(authErrorMessage = "Password salah"))
            return
        }
        // Captured before closeAuth clears it, so the action still runs once after the dialog
        // closes.
        val action = pendingAuthAction
        closeAuth()
        action?.invoke()
    }

    fun dispose() = scope.cancel()
}
