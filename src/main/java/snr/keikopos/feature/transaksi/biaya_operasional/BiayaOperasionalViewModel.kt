/*
 * Holds the state of the operating-expense form and its history, and performs saves, edits,
 * deletes and history loads through the biaya operasional repository. All work runs in one
 * main-thread coroutine scope, which dispose cancels. The form document in state.biayaTrx is
 * replaced whole by newTransaction after a save or when the open document is deleted. History is
 * fetched in full for the chosen period and cut into pages in memory. Edits and deletes go through
 * checkAuthorization, which either runs them at once or parks them until another user's password
 * is confirmed.
 */
package snr.keikopos.feature.transaksi.biaya_operasional

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.UUID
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
import snr.keikopos.models.BiayaModel
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.BiayaOperasionalModel
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.util.DateTimeUtils
import snr.keikopos.util.IdGenerator
import snr.keikopos.util.TransactionType

/**
 * Biaya operasional: pilih biaya, isi jumlah (tunai, atau sebagian/seluruhnya non tunai lewat
 * bank) dan keterangan lalu simpan; riwayat per periode bisa dicari, dibuka untuk diubah dan
 * dihapus (izin Editing, atau otorisasi user yang berhak).
 */
class BiayaOperasionalViewModel(private val switcher: RepositorySwitcher, private val sessionManager: SessionManager) {
    /**
     * SupervisorJob keeps one failed save, delete or load from cancelling the other coroutines in
     * this scope.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    /**
     * This is a getter, so each call reads whichever repository the switcher currently provides.
     */
    private val repo get() = switcher.biayaOperasionalRepository
    /**
     * Full result of the last history query; the shown page is cut from it, and totalSum is summed
     * over all of it.
     */
    private var semuaRiwayat: List<BiayaOperasionalModel> = emptyList()
    /**
     * Only the latest history load is kept. Starting a new one cancels the previous one, so an
     * older result cannot overwrite a newer one.
     */
    private var historyJob: Job? = null
    /**
     * An edit or delete waiting for another user's authorization; a second request made before
     * confirming replaces it.
     */
    private var pendingAuthAction: (() -> Unit)? = null
    /**
     * Used by editTransaction to find the BiayaModel that matches a history document's kodeBiaya.
     */
    var daftarBiaya by mutableStateOf<List<BiayaModel>>(emptyList())
        private set
    var daftarBank by mutableStateOf<List<String>>(emptyList())
        private set

    var state by mutableStateOf(BiayaOperasionalState())
        internal set

    /**
     * newTransaction runs first so the form has an id and transaction number from the start. The
     * two lookup lists load one after the other, and a failure leaves that list empty without a
     * message.
     */
    init {
        newTransaction()
        loadHistory()
        scope.launch {
            daftarBiaya = runCatching { repo.daftarBiaya() }.getOrDefault(emptyList())
            daftarBank = runCatching { repo.daftarBank() }.getOrDefault(emptyList())
        }
    }

    /**
     * Creates a fresh UUID, transaction number and current timestamp; userId is empty when no user
     * is in session. Filters, history and toast in state are kept, because only these fields are
     * replaced.
     */
    fun newTransaction() {
        state = state.copy(
            biayaTrx = BiayaOperasionalModel(
                UUID.randomUUID().toString(), IdGenerator.generateTrxNo(TransactionType.BIAYA_OPERASIONAL),
                DateTimeUtils.getCurrentDateTimeString(), userId = sessionManager.userId.orEmpty(),
            ),
            selectedBiaya = null,
            isCardPayment = false,
            focusTarget = BiayaOperasionalState.FocusTarget.KODE_BIAYA,
        )
    }

    fun onBiayaSelected(biaya: BiayaModel) {
        state = state.copy(biayaTrx = state.biayaTrx.copy(kodeBiaya = biaya.kode, namaBiaya = biaya.nama.orEmpty()), selectedBiaya = biaya, focusTarget = BiayaOperasionalState.FocusTarget.JUMLAH)
    }

    /** Tanpa non tunai seluruh jumlah dibayar tunai. */
    fun onJumlahChanged(jumlah: Double) {
        val t = state.biayaTrx
        // Example: with Non Tunai off, entering 50000 gives jumlah 50000, tunai 50000 and nonTunai
        // 0. With it on, only jumlah changes and the existing split is left as it was.
        state = state.copy(biayaTrx = if (state.isCardPayment) t.copy(jumlah = jumlah) else t.copy(jumlah = jumlah, tunai = jumlah, nonTunai = 0.0))
    }

    /** Non tunai: jumlah pindah ke bank (tunai 0); kembali tunai: jumlah tunai lagi, bank dilepas. */
    fun onCardPaymentChanged(aktif: Boolean) {
        val t = state.biayaTrx
        // Example: switching on with jumlah 75000 gives tunai 0, nonTunai 75000 and the current
        // bank, or else the first in daftarBank, or null if that list is empty. Switching off
        // gives tunai 75000, nonTunai 0 and no bank.
        state = state.copy(
            isCardPayment = aktif,
            biayaTrx = if (aktif) t.copy(tunai = 0.0, nonTunai = t.jumlah, bank = t.bank ?: daftarBank.firstOrNull()) else t.copy(tunai = t.jumlah, nonTunai = 0.0, bank = null),
        )
    }

    /**
     * These setters store the value as given; nothing here ties tunai plus nonTunai to jumlah.
     */
    fun onTunaiChanged(value: Double) { state = state.copy(biayaTrx = state.biayaTrx.copy(tunai = value)) }
    fun onNonTunaiChanged(value: Double) { state = state.copy(biayaTrx = state.biayaTrx.copy(nonTunai = value)) }
    fun onBankChanged(value: String) { state = state.copy(biayaTrx = state.biayaTrx.copy(bank = value)) }
    fun onKeteranganChanged(value: String) { state = state.copy(biayaTrx = state.biayaTrx.copy(keterangan = value)) }

    fun saveTransaction() {
        // isSaving is set before the coroutine starts, so a second tap in between returns here.
        if (state.isSaving) return
        state = state.copy(isSaving = true)
        scope.launch {
            try {
                repo.simpan(state.biayaTrx)
                // The message is built before newTransaction replaces biayaTrx, so it names the
                // saved number rather than the next one.
                toast("Biaya ${state.biayaTrx.noTrx} tersimpan", ToastLevel.Success)
                state = state.copy(isSaving = false)
                newTransaction()
                loadHistory()
            } catch (e: Exception) {
                state = state.copy(isSaving = false)
                toast("Gagal menyimpan: ${e.message}", ToastLevel.Danger)
            }
        }
    }

    /** Buka dokumen riwayat di form untuk diubah. */
    fun editTransaction(kas: BiayaOperasionalModel) = checkAuthorization {
        // isCardPayment is derived from nonTunai > 0. selectedBiaya is null when the code is not
        // in daftarBiaya, for example before that list has loaded.
        state = state.copy(
            biayaTrx = kas, selectedBiaya = daftarBiaya.firstOrNull { it.kode == kas.kodeBiaya }, isCardPayment = kas.nonTunai > 0,
            showHistory = false, focusTarget = BiayaOperasionalState.FocusTarget.JUMLAH,
        )
    }

    fun deleteHistory(kas: BiayaOperasionalModel) = checkAuthorization {
        scope.launch {
            try {
                repo.hapus(kas.id)
                toast("Biaya ${kas.noTrx} dihapus", ToastLevel.Success)
                // If the deleted document is the one open in the form, the form is reset to a new
                // document.
                if (state.biayaTrx.id == kas.id) newTransaction()
                loadHistory()
            } catch (e: Exception) {
                toast("Gagal menghapus: ${e.message}", ToastLevel.Danger)
            }
        }
    }

    fun loadHistory() {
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
            // Example with 20 rows per page: 45 rows gives (45 + 19) / 20 = 3 pages, and 0 rows
            // gives 0, which is raised to 1. A requested page 5 is clamped to 3 and shows rows 41
            // to 45.
            val halaman = ((semuaRiwayat.size + BARIS_PER_HALAMAN - 1) / BARIS_PER_HALAMAN).coerceAtLeast(1)
            val kini = state.currentPage.coerceIn(1, halaman)
            state = state.copy(
                historyList = semuaRiwayat.drop((kini - 1) * BARIS_PER_HALAMAN).take(BARIS_PER_HALAMAN),
                totalSum = semuaRiwayat.sumOf { it.jumlah },
                currentPage = kini,
                totalPages = halaman,
            )
        }
    }

    /**
     * Only stores the term; the search runs on the next loadHistory, triggered by a page change,
     * date change, save or delete.
     */
    fun onSearchTermChanged(value: String) { state = state.copy(searchTerm = value) }
    /**
     * Only the lower bound is enforced here; loadHistory clamps the upper bound to the page count.
     */
    fun onPageChange(page: Int) { state = state.copy(currentPage = page.coerceAtLeast(1)); loadHistory() }
    /**
     * Changing the period or either date returns to page 1.
     */
    fun onDateFilterChanged(filter: String) { state = state.copy(historyDateFilter = filter, currentPage = 1); loadHistory() }
    fun onStartDateChanged(date: String) { state = state.copy(historyStartDate = date, currentPage = 1); loadHistory() }
    fun onEndDateChanged(date: String) { state = state.copy(historyEndDate = date, currentPage = 1); loadHistory() }
    fun updateFocusTarget(target: BiayaOperasionalState.FocusTarget?) { state = state.copy(focusTarget = target) }
    fun consumeToast() { state = state.copy(toastMessage = null) }

    private fun toast(pesan: String, level: ToastLevel) { state = state.copy(toastMessage = pesan, toastLevel = level) }

    fun checkAuthorization(action: () -> Unit) {
        // A user with the Editing permission runs the action at once. Otherwise the action is
        // parked and the dialog opens listing the users that userBerhakEditing returns, fetched in
        // a coroutine.
        if (sessionManager.currentHakAkses?.hasPermission("Editing") == true) action()
        else {
            pendingAuthAction = action
            scope.launch { state = state.copy(authState = AuthState(isAuthVisible = true, authUsers = userBerhakEditing())) }
        }
    }

    fun onAuthUserSelected(user: UserEntity) { state = state.copy(authState = state.authState.copy(selectedAuthUser = user)) }
    fun onAuthPasswordChange(value: String) { state = state.copy(authState = state.authState.copy(authPasswordInput = value)) }
    fun closeAuth() { state = state.copy(authState = AuthState()); pendingAuthAction = null }
    fun confirmAuth() {
        // Nothing happens until a user is picked; a wrong password keeps the dialog open with an
        // error.
        val u = state.authState.selectedAuthUser ?: return
        if (u.password != state.authState.authPasswordInput) {
            state = state.copy(authState = state.authState.copy(authErrorMessage = "Password salah"))
            return
        }
        // The action is read before closeAuth, which clears pendingAuthAction, and it runs after
        // the dialog is closed.
        val action = pendingAuthAction
        closeAuth()
        action?.invoke()
    }

    /**
     * After this, no coroutine in the scope runs, including pending history loads.
     */
    fun dispose() = scope.cancel()
}
