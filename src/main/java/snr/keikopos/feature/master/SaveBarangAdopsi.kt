/*
 * Saves the form's item under the id idPemegang through the repository. On success it switches the
 * form to edit mode, closes the form when it sits in a sheet, triggers a master sync and reloads
 * the list. Any exception shows a failure snackbar and skips the steps after it.
 */
package snr.keikopos.feature.master

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import snr.keikopos.data.SessionManager
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.BarangModel
import snr.keikopos.services.BackgroundSyncManager
import snr.keikopos.shared.repository.BarangRepository
import snr.keikopos.util.DateTimeUtils

/** Simpan barang dari form adopsi dengan id = idPemegang. */
@Suppress("CyclomaticComplexMethod", "LongParameterList")
internal suspend fun saveBarangAdopsi(
    idPemegang: String,
    sessionManager: SessionManager,
    barangRepo: BarangRepository,
    snackbarHostState: SnackbarHostState,
    formDiSheet: Boolean,
    loadBarangList: suspend () -> Unit,
    barang: MutableState<BarangModel>,
    isEdit: MutableState<Boolean>,
    toastLevel: MutableState<ToastLevel>,
    showFormBarang: MutableState<Boolean>
) {
    try {
        val now = DateTimeUtils.getCurrentDateTimeString()
        // createdAt keeps its existing value when editing and otherwise gets the same timestamp as
        // updatedAt; updatedBy keeps its previous value when no user id is available.
        val barangbaru = barang.value.copy(
            id = idPemegang,
            createdAt = if (isEdit.value) barang.value.createdAt else now,
            updatedAt = now,
            updatedBy = sessionManager.getUserId() ?: barang.value.updatedBy
        )
        barangRepo.saveBarangAdopsiId(barangbaru, idPemegang)
        toastLevel.value = ToastLevel.Success
        snackbarHostState.showSnackbar("Data digabung ke baris yang sudah ada")
        // Switching to edit mode here makes a repeat save keep this createdAt.
        isEdit.value = true
        barang.value = barangbaru
        if (formDiSheet) showFormBarang.value = false
        BackgroundSyncManager.triggerMasterSync()
        loadBarangList()
    } catch (e: Exception) {
        toastLevel.value = ToastLevel.Danger
        snackbarHostState.showSnackbar("Gagal: ${e.message}")
    }
}
