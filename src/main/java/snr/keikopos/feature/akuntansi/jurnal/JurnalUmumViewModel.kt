/*
 * Drives a manual general-journal screen: it saves, edits, soft-deletes and restores journal heads
 * with their detail lines through a repository, and exposes one observable state object to the UI.
 * Each action either updates state at once or launches a main-thread coroutine that calls the
 * repository, then copies the results into state and turns any exception into a danger toast. Edit
 * mode starts in editHistory, which sets editingId, and ends with cancelEdit or a successful
 * updateJurnal. The detail dialog and edit mode share selectedHead and selectedHeadDetails, so
 * each can overwrite what the other shows.
 */
package snr.keikopos.feature.akuntansi.jurnal

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlin.time.Clock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.JurnalDetailEntity
import snr.keikopos.db.entities.JurnalHeadEntity
import snr.keikopos.global.ToastLevel
import snr.keikopos.shared.repository.JurnalRepository
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.util.DateTimeUtils
import snr.keikopos.util.IdGenerator
import snr.keikopos.util.TransactionType

class JurnalUmumViewModel(
    repositorySwitcher: RepositorySwitcher,
    private val sessionManager: SessionManager
) {
    private val jurnalRepository = repositorySwitcher.getJurnalRepository()
    /**
     * SupervisorJob keeps one failed coroutine from cancelling the others, and Dispatchers.Main
     * keeps every state write on the UI thread, which the comment on state relies on.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * The state is replaced via copy from coroutines on the main thread, the same thread as the UI
     * callers, so each update starts from whatever value is current at that moment.
     */
    var state by mutableStateOf(JurnalUmumState())
        private set

    /**
     * Keeps the picked day and adds the current time, because substring(10) is everything after
     * the first ten characters of the current timestamp string. A trimmed value whose first ten
     * characters are four digits, a dash, two digits, a dash and two digits keeps those ten
     * characters. Anything else, such as a blank pick or "abc", returns the full current
     * timestamp.
     */
    private fun lengkapiTanggal(picked: String): String {
        val sekarang = DateTimeUtils.millisKeStringTanggal(Clock.System.now().toEpochMilliseconds())
        val tgl = picked.trim().take(10)
        return if (tgl.matches(Regex("\\d{4}-\\d{2}-\\d{2}"))) tgl + sekarang.substring(10) else sekarang
    }

    /** Tanggal dipilih user — backdate dipertahankan, hanya jamnya diisi saat ini. */
    fun saveJurnal(keterangan: String, rows: List<JurnalRow>, tanggal: String) {
        scope.launch {
            // Both the success branch and the catch branch reset isLoading.
            state = state.copy(isLoading = true)
            try {
                // The generated number is both the primary key and the visible noTrx, and
                // barisKeDetail receives it to link the detail lines.
                val id = IdGenerator.generateTrxNo(TransactionType.JURNAL)
                // Without a logged-in user, the head is stored with an empty userId instead of
                // failing.
                val userId = sessionManager.getUserId() ?: ""
                val head = JurnalHeadEntity(
                    id = id,
                    noTrx = id,
                    tanggal = lengkapiTanggal(tanggal),
                    tipe = "Manual",
                    totalDebet = totalDebetBaris(rows),
                    keterangan = keterangan,
                    referensi = "Manual",
                    referensiId = "",
                    isAuto = 0,
                    isVoid = 0,
                    userId = userId
                )
                val details = barisKeDetail(id, rows)
                jurnalRepository.saveHeadAndDetails(head, details)

                state = state.copy(
                    isLoading = false,
                    saveSuccess = true,
                    toastMessage = "Jurnal berhasil disimpan: $id",
                    toastLevel = ToastLevel.Success
                )
            } catch (e: Exception) {
                state = state.copy(
                    isLoading = false,
                    toastMessage = "Gagal menyimpan: ${e.message}",
                    toastLevel = ToastLevel.Danger
                )
            }
        }
    }

    /** Muat jurnal yang dipilih ke mode edit (form di-isi ulang, tanggal backdate dipertahankan). */
    fun editHistory(head: JurnalHeadEntity) {
        // Both guards run before any coroutine starts, so a rejected journal never reaches the
        // repository or changes edit state.
        if (head.isAuto == 1) {
            state = state.copy(
                toastMessage = "Jurnal auto tidak bisa diedit",
                toastLevel = ToastLevel.Warning
            )
            return
        }
        if (head.isDeleted == 1) {
            state = state.copy(
                toastMessage = "Jurnal yang dihapus tidak bisa diedit — pulihkan dulu",
                toastLevel = ToastLevel.Warning
            )
            return
        }
        scope.launch {
            try {
                // Edit mode reads with getDetailsByHeadId, while the read-only dialog in
                // loadDetails uses getDetailsByHeadIdTermasukVoid.
                val details = jurnalRepository.getDetailsByHeadId(head.id)
                state = state.copy(
                    editingId = head.id,
                    selectedHead = head,
                    selectedHeadDetails = details,
                    showDetailDialog = false
                )
            } catch (e: Exception) {
                state = state.copy(
                    toastMessage = "Gagal memuat detail: ${e.message}",
                    toastLevel = ToastLevel.Danger
                )
            }
        }
    }

    /** Keluar dari mode edit; form kembali kosong. */
    fun cancelEdit() {
        // The guard makes this a no-op outside edit mode, so it does not wipe a head opened by the
        // detail dialog.
        if (state.editingId != null) {
            state = state.copy(
                editingId = null,
                selectedHead = null,
                selectedHeadDetails = emptyList(),
                showDetailDialog = false
            )
        }
    }

    /** Simpan perubahan jurnal: tanggal diganti input user, detail baru menggantikan lama. */
    fun updateJurnal(headId: String, keterangan: String, rows: List<JurnalRow>, tanggal: String) {
        scope.launch {
            state = state.copy(isLoading = true)
            try {
                // The head is read again by id. A missing head throws, and the catch below turns
                // that into the "Gagal mengupdate" toast.
                val existing = jurnalRepository.getHeadById(headId)
                    ?: throw IllegalStateException("Jurnal tidak ditemukan")
                // The auto check is repeated here because this method gets only an id, not the
                // head that editHistory checked.
                if (existing.isAuto == 1) {
                    state = state.copy(
                        isLoading = false,
                        toastMessage = "Jurnal auto tidak bisa diedit",
                        toastLevel = ToastLevel.Warning
                    )
                    return@launch
                }
                val now = Clock.System.now().toEpochMilliseconds()
                val updatedHead = existing.copy(
                    tanggal = lengkapiTanggal(tanggal),
                    totalDebet = rows.sumOf { it.debet },
                    keterangan = keterangan,
                    rowVersion = maxOf(now, existing.rowVersion + 1),
                    isSynced = 0
                )
                val oldDetails = jurnalRepository.getDetailsByHeadId(headId)
                val liveDetails = rows.mapIndexed { index, row ->
                    val detailId = "$headId-${index + 1}"
                    val old = oldDetails.find { it.id == detailId }
                    JurnalDetailEntity(
                        id = detailId,
                        headId = headId,
                        urutan = index + 1,
                        kodeAkun = row.kodeAkun,
                        namaAkun = row.namaAkun,
                        debet = row.debet,
                        kredit = row.kredit,
                        keterangan = row.keterangan,
                        rowVersion = maxOf(now, (old?.rowVersion ?: 0L) + 1),
                        isSynced = 0
                    )
                }
                // Detail lama yang tidak ada lagi ditandai terhapus
                val removedDetails = oldDetails
                    .filter { old -> liveDetails.none { it.id == old.id } }
                    .map { it.copy(rowVersion = maxOf(now, it.rowVersion + 1), isDeleted = 1, isSynced = 0) }
                jurnalRepository.updateHeadAndDetails(updatedHead, liveDetails, removedDetails)

                // On success the view model also leaves edit mode. saveSuccess stays true until
                // clearSaveSuccess is called.
                state = state.copy(
                    isLoading = false,
                    editingId = null,
                    selectedHead = null,
                    selectedHeadDetails = emptyList(),
                    saveSuccess = true,
                    toastMessage = "Jurnal berhasil diupdate: ${updatedHead.noTrx}",
                    toastLevel = ToastLevel.Success
                )
            } catch (e: Exception) {
                state = state.copy(
                    isLoading = false,
                    toastMessage = "Gagal mengupdate: ${e.message}",
                    toastLevel = ToastLevel.Danger
                )
            }
        }
    }

    fun deleteJurnal(head: JurnalHeadEntity) {
        // Only auto journals are rejected here. A head that is already deleted still goes to
        // deleteHead.
        if (head.isAuto == 1) {
            state = state.copy(
                toastMessage = "Jurnal auto tidak bisa dihapus",
                toastLevel = ToastLevel.Warning
            )
            return
        }
        scope.launch {
            try {
                jurnalRepository.deleteHead(head.id)
                state = state.copy(
                    toastMessage = "Jurnal berhasil dihapus",
                    toastLevel = ToastLevel.Success
                )
                // loadHistory starts its own coroutine, so the list refreshes after this one ends
                // and uses the search query current at that time.
                loadHistory()
            } catch (e: Exception) {
                state = state.copy(
                    toastMessage = "Gagal menghapus: ${e.message}",
                    toastLevel = ToastLevel.Danger
                )
            }
        }
    }

    /** Pulihkan jurnal yang telah dihapus. */
    fun restoreJurnal(head: JurnalHeadEntity) {
        scope.launch {
            try {
                jurnalRepository.undeleteHead(head.id)
                state = state.copy(
                    toastMessage = "Jurnal ${head.noTrx} dipulihkan",
                    toastLevel = ToastLevel.Success
                )
                loadHistory()
            } catch (e: Exception) {
                state = state.copy(
                    toastMessage = "Gagal memulihkan: ${e.message}",
                    toastLevel = ToastLevel.Danger
                )
            }
        }
    }

    fun loadHistory() {
        scope.launch {
            state = state.copy(isLoadingHistory = true)
            try {
                // The repository returns the whole list, and the search is applied in memory
                // below.
                val heads = jurnalRepository.getRiwayatHeadList()
                // searchQuery is read after the fetch returns, so the filter uses the latest query
                // even if it changed during loading. A blank or whitespace-only query keeps every
                // head.
                val filtered = if (state.searchQuery.isBlank()) heads
                else heads.filter {
                    // A head matches when the query appears, ignoring case, in either noTrx or
                    // keterangan.
                    it.noTrx.contains(state.searchQuery, ignoreCase = true) ||
                    it.keterangan.contains(state.searchQuery, ignoreCase = true)
                }
                state = state.copy(riwayatHeads = filtered, isLoadingHistory = false)
            } catch (e: Exception) {
                state = state.copy(
                    isLoadingHistory = false,
                    toastMessage = "Gagal memuat histori: ${e.message}",
                    toastLevel = ToastLevel.Danger
                )
            }
        }
    }

    fun onSearchChanged(query: String) {
        // The query is stored before the reload so the launched load filters with it. Every change
        // starts a new fetch.
        state = state.copy(searchQuery = query)
        loadHistory()
    }

    fun loadDetails(headId: String) {
        scope.launch {
            try {
                // If the head no longer exists, the method returns quietly: no dialog opens and no
                // toast appears.
                val head = jurnalRepository.getHeadById(headId) ?: return@launch
                val details = jurnalRepository.getDetailsByHeadIdTermasukVoid(headId)
                // The dialog opens only after both reads succeed. A failure in either read shows
                // the danger toast instead.
                state = state.copy(
                    selectedHead = head,
                    selectedHeadDetails = details,
                    showDetailDialog = true
                )
            } catch (e: Exception) {
                state = state.copy(
                    toastMessage = "Gagal memuat detail: ${e.message}",
                    toastLevel = ToastLevel.Danger
                )
            }
        }
    }

    fun closeDetail() {
        // Clearing selectedHead here also drops the head that edit mode loaded, but editingId
        // stays as it was.
        state = state.copy(showDetailDialog = false, selectedHead = null, selectedHeadDetails = emptyList())
    }

    fun consumeToast() {
        // Only the message is cleared. toastLevel keeps its last value until the next toast sets
        // it.
        state = state.copy(toastMessage = null)
    }

    fun clearSaveSuccess() {
        // Resetting the flag lets the next successful save or update show up as a new true value.
        state = state.copy(saveSuccess = false)
    }

}
