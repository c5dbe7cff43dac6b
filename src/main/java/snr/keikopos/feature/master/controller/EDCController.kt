/*
 * Holds the desktop EDC workspace state, where each EDC is a CoA account under header 111102 whose
 * code is 111102 followed by a suffix. muatData loads all accounts into allAkun and derives items
 * from them. baru, pilih, simpan and hapus work on the suffix and bank fields. simpan and hapus
 * write to both the EDC repository and the CoA repository from the given scope. Each successful
 * write reloads, triggers a master sync and reports through showToast.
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
import snr.keikopos.feature.master.computeNextSuffix
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.EDCModel
import snr.keikopos.services.BackgroundSyncManager
import snr.keikopos.shared.repository.AkunMasihDipakaiException
import snr.keikopos.shared.repository.RepositorySwitcher

/**
 * Ruang kerja EDC tata letak desktop: EDC adalah akun CoA di bawah header 111102 (kode 111102 +
 * suffix), disimpan juga di tabel edc. Pesan lewat [showToast].
 */
class EDCController(
    private val switcher: RepositorySwitcher,
    private val sessionManager: SessionManager,
    private val scope: CoroutineScope,
    private val showToast: (String, ToastLevel) -> Unit,
) {
    /**
     * All accounts from the last load, deleted ones included. It is held as a MutableState because
     * computeNextSuffix takes the state itself.
     */
    private val allAkun = androidx.compose.runtime.mutableStateOf<List<AkunEntity>>(emptyList())
    var items by mutableStateOf<List<EDCModel>>(emptyList())
        private set
    var searchText by mutableStateOf("")
    var selected by mutableStateOf<EDCModel?>(null)
        private set
    var suffix by mutableStateOf("")
    var bank by mutableStateOf("")

    val filtered: List<EDCModel>
        get() = items.filter {
            // Recomputed on each read. A blank search keeps all items; otherwise the account
            // number or bank must contain the text, ignoring case. Results are sorted by bank,
            // with a null bank sorting first.
            searchText.isBlank() || it.noAccount.contains(searchText, true) || it.bank.orEmpty().contains(searchText, true)
        }.sortedBy { it.bank }

    /** Akun EDC yang hidup di bawah header 111102; form kembali ke EDC baru. */
    suspend fun muatData() {
        // A failure is only printed, and the lists keep whatever they held before the failing
        // step.
        try {
            allAkun.value = switcher.getCoARepository().getAllAkun().first()
            // Only live accounts whose headerId is 111102 become items, with the account code used
            // as both id and noAccount.
            items = allAkun.value.filter { it.headerId == 111102 && it.isDeleted == 0 }
                .map { EDCModel(it.kodeAkun, it.kodeAkun, it.nama, it.rowVersion) }
            if (selected == null) baru()
        } catch (e: Exception) {
            println("Error loading EDC: ${e.message}")
        }
    }

    fun baru() {
        selected = null
        // The next suffix is derived from the whole loaded account list held in allAkun.
        suffix = computeNextSuffix(allAkun)
        bank = ""
    }

    fun pilih(edc: EDCModel) {
        selected = edc
        // A code starting with 111102 loses those six characters, e.g. "1111020012" gives suffix
        // "0012"; any other code is used whole as the suffix.
        suffix = if (edc.noAccount.startsWith("111102")) edc.noAccount.drop(6) else edc.noAccount
        bank = edc.bank.orEmpty()
    }

    fun simpan() {
        // Checks run in order and stop at the first failure: session user, suffix, bank name. The
        // suffix length is not checked here.
        if (sessionManager.getUserId().isNullOrEmpty()) return showToast("Sesi tidak valid", ToastLevel.Warning)
        if (suffix.isBlank()) return showToast("Suffix tidak boleh kosong", ToastLevel.Warning)
        if (bank.isBlank()) return showToast("Nama Bank tidak boleh kosong", ToastLevel.Warning)
        val lama = selected
        // Editing keeps the old id and rowVersion, so a changed suffix saves the record under its
        // old id with the new account number.
        val edc = EDCModel(lama?.id ?: ("111102" + suffix.trim()), "111102" + suffix.trim(), bank.trim(), lama?.rowVersion ?: 0)
        scope.launch {
            try {
                switcher.getEDCRepository().saveEDC(edc)
                // The matching CoA account is written after the EDC row and is named by the bank,
                // or by the account number when bank is null.
                switcher.getCoARepository().saveAkun(AkunEntity(edc.noAccount, 111102, edc.bank ?: edc.noAccount, "Debet", 0.0, 1, 0))
                // Kode diubah: akun lama tidak tertinggal sebagai EDC kedua.
                if (lama != null && lama.noAccount != edc.noAccount) switcher.getCoARepository().deleteAkun(lama.noAccount)
                muatData()
                // Falls back to the built model when the reload did not return the saved account,
                // so the form still shows what was saved.
                pilih(items.firstOrNull { it.noAccount == edc.noAccount } ?: edc)
                BackgroundSyncManager.triggerMasterSync()
                showToast(if (lama != null) "Data berhasil diupdate" else "Data berhasil disimpan", ToastLevel.Success)
            } catch (e: Exception) {
                showToast("Error Save: ${e.message}", ToastLevel.Danger)
            }
        }
    }

    fun hapus() {
        val edc = selected ?: return
        scope.launch {
            try {
                switcher.getEDCRepository().deleteEDC(edc.id)
                // An account still in use is kept, and its message is appended to the success
                // toast. Any other exception, including one from deleteAkun, goes to the Danger
                // toast.
                val alasan = try {
                    switcher.getCoARepository().deleteAkun(edc.noAccount)
                    null
                } catch (t: AkunMasihDipakaiException) {
                    t.message
                }
                // Clearing the selection before the reload makes muatData reset the form through
                // baru.
                selected = null
                muatData()
                BackgroundSyncManager.triggerMasterSync()
                showToast(if (alasan == null) "Data berhasil dihapus" else "Data berhasil dihapus · $alasan", ToastLevel.Success)
            } catch (e: Exception) {
                showToast("Error Delete: ${e.message}", ToastLevel.Danger)
            }
        }
    }
}
