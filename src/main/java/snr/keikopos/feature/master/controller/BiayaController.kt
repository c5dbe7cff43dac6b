/*
 * Keeps the desktop Biaya workspace state as Compose state and turns form actions into CoA
 * repository calls. muatData builds the header list from groups with category 5. It builds the
 * item list from live accounts under those headers. baru, pilih and pilihHeader fill header,
 * suffix and nama from that loaded data, so they need a prior load to have anything to work with.
 * simpan and hapus run on the given scope and write through the biaya and CoA repositories. Each
 * then reloads, triggers a master sync and reports the outcome through showToast.
 */
package snr.keikopos.feature.master.controller

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.AkunEntity
import snr.keikopos.db.entities.AkunHeaderEntity
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.BiayaModel
import snr.keikopos.services.BackgroundSyncManager
import snr.keikopos.shared.repository.AkunMasihDipakaiException
import snr.keikopos.shared.repository.RepositorySwitcher

/**
 * Ruang kerja Biaya tata letak desktop: biaya adalah akun CoA di bawah header biaya (grup kategori
 * 5), kode = kode header + suffix. Pesan lewat [showToast].
 */
class BiayaController(
    private val switcher: RepositorySwitcher,
    private val sessionManager: SessionManager,
    private val scope: CoroutineScope,
    private val showToast: (String, ToastLevel) -> Unit,
) {
    /**
     * Unfiltered snapshot of every account from the last muatData; only suffixBerikut reads it.
     */
    private var allAkun: List<AkunEntity> = emptyList()
    var headers by mutableStateOf<List<AkunHeaderEntity>>(emptyList())
        private set
    var items by mutableStateOf<List<BiayaModel>>(emptyList())
        private set
    var searchText by mutableStateOf("")
    var selected by mutableStateOf<BiayaModel?>(null)
        private set
    var header by mutableStateOf<AkunHeaderEntity?>(null)
    var suffix by mutableStateOf("")
    var nama by mutableStateOf("")

    /**
     * Recomputed on each read. A blank search keeps every item; otherwise kode or nama must
     * contain the text, ignoring case. The result is sorted by kode as text, so "510110" sorts
     * before "51012".
     */
    val filtered: List<BiayaModel>
        get() = items.filter {
            searchText.isBlank() || it.kode.contains(searchText, true) || it.nama.orEmpty().contains(searchText, true)
        }.sortedBy { it.kode }

    /** Suffix angka berikutnya di bawah [h] (akun terhapus ikut dihitung). */
    private fun suffixBerikut(h: AkunHeaderEntity): String =
        ((allAkun.filter { it.headerId == h.id }.mapNotNull { it.kodeAkun.takeLastWhile(Char::isDigit).removePrefix(h.kodeHeader).toIntOrNull() }
            .maxOrNull() ?: 0) + 1).toString()

    suspend fun muatData() {
        // If a step throws, the error is only printed, and any field assigned before that step
        // keeps its new value.
        try {
            val repo = switcher.coARepository
            // first() takes a single emission of each flow, so this is a one-time read, not a
            // subscription.
            val grup = repo.getAllGroups().first().filter { it.categoryId == 5 }.map { it.id }.toSet()
            headers = repo.getAllHeaders().first().filter { it.groupId in grup }.sortedBy { it.id }
            allAkun = repo.getAllAkun().first()
            val ids = headers.map { it.id }.toSet()
            // Only non-deleted accounts under the loaded headers become items, and the account
            // code serves as both id and kode.
            items = allAkun.filter { it.headerId in ids && it.isDeleted == 0 }
                .map { BiayaModel(id = it.kodeAkun, kode = it.kodeAkun, nama = it.nama, rowVersion = it.rowVersion) }
            // With nothing selected, the form is reset to a new entry, so the reload inside hapus
            // lands on a fresh form; an open selection is left as it is.
            if (selected == null) baru()
        } catch (e: Exception) {
            println("Error loading Biaya: ${e.message}")
        }
    }

    fun baru() {
        selected = null
        // The current header survives a reset and only falls back to the first loaded header; with
        // no headers, header stays null and suffix becomes empty.
        header = header ?: headers.firstOrNull()
        suffix = header?.let(::suffixBerikut).orEmpty()
        nama = ""
    }

    fun pilihHeader(h: AkunHeaderEntity) {
        header = h
        // While an existing biaya is open, the suffix is kept, so switching header moves the same
        // suffix under the new header code.
        if (selected == null) suffix = suffixBerikut(h)
    }

    fun pilih(b: BiayaModel) {
        selected = b
        // The header is the first one, in id order, whose kodeHeader prefixes the code; e.g. kode
        // "51013" under header "5101" gives suffix "3". If none matches, header is null and suffix
        // is empty.
        header = headers.firstOrNull { b.kode.startsWith(it.kodeHeader) }
        suffix = header?.let { b.kode.removePrefix(it.kodeHeader) }.orEmpty()
        nama = b.nama.orEmpty()
    }

    fun simpan() {
        val kode = (header?.kodeHeader.orEmpty() + suffix).trim()
        // Validation runs before the coroutine starts; kode is the header code plus suffix,
        // trimmed as a whole.
        if (header == null || suffix.isBlank() || nama.isBlank()) return showToast("Kode dan nama biaya wajib diisi", ToastLevel.Danger)
        // The selection is captured now, so a later click in the list cannot change which record
        // the launched save works on.
        val lama = selected
        scope.launch {
            try {
                // Editing reuses the old id and rowVersion; the boolean is true only when editing
                // without changing the code.
                switcher.biayaRepository.saveBiaya(BiayaModel(lama?.id ?: kode, kode, nama.trim(), lama?.rowVersion ?: 0), lama != null && lama.kode == kode)
                // When the code changed, the old account is deleted after the new one is saved,
                // and any failure of that delete is ignored.
                if (lama != null && lama.kode != kode) runCatching { switcher.coARepository.deleteAkun(lama.kode) }
                muatData()
                // Reselects the saved record after the reload so the form shows the stored values.
                items.firstOrNull { it.kode == kode }?.let(::pilih)
                BackgroundSyncManager.triggerMasterSync()
                showToast("Biaya berhasil disimpan", ToastLevel.Success)
            } catch (e: Exception) {
                showToast("Gagal menyimpan biaya: ${e.message}", ToastLevel.Danger)
            }
        }
    }

    fun hapus() {
        val b = selected ?: return
        scope.launch {
            try {
                // The biaya record goes first. An account still in use keeps its CoA account, and
                // the exception message is shown in a success toast. Any other exception lands in
                // the Danger toast.
                switcher.biayaRepository.deleteBiaya(b.id)
                val ditahan = try {
                    switcher.coARepository.deleteAkun(b.kode)
                    null
                } catch (e: AkunMasihDipakaiException) {
                    e.message
                }
                // Clearing the selection before muatData makes the reload reset the form through
                // baru.
                selected = null
                muatData()
                BackgroundSyncManager.triggerMasterSync()
                showToast(if (ditahan == null) "Biaya berhasil dihapus" else "Biaya dihapus, akun tetap disimpan: $ditahan", ToastLevel.Success)
            } catch (e: Exception) {
                showToast("Gagal menghapus biaya: ${e.message}", ToastLevel.Danger)
            }
        }
    }
}
