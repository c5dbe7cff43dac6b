/*
 * Soft-deletes every bill-of-materials row in the shown list by saving a tombstone copy of each.
 * It then clears the list, drops the selected product's count entry, closes the delete dialog and
 * reports success. Any exception stops the loop and shows an error snackbar instead. Rows saved
 * before the failure stay deleted, while the list, count and dialog keep their old values.
 */
package snr.keikopos.feature.produksi

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.BillOfMaterialsEntity
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.BarangModel
import snr.keikopos.shared.repository.BillOfMaterialsRepository

suspend fun deleteBomAction(
    snackbarHostState: SnackbarHostState,
    bomItems: MutableState<List<BillOfMaterialsEntity>>,
    bomRepo: BillOfMaterialsRepository,
    selectedProduk: MutableState<BarangModel?>,
    bomProdukCount: MutableState<Map<String, Int>>,
    showDeleteBom: MutableState<Boolean>,
    toastLevel: MutableState<ToastLevel>
) {
    try {
        bomItems.value.forEach { item ->
            // Soft delete: mark as deleted and unsynced with a newer row version
            val tombstone = item.copy(
                rowVersion = maxOf(System.currentTimeMillis(), item.rowVersion + 1), // client timestamp
                isDeleted = 1,
                isSynced = 0
            )

            bomRepo.save(tombstone)
        }
        bomItems.value = emptyList()
        // With no product selected, the count map is left as is.
        selectedProduk.value?.kode?.let {
            bomProdukCount.value = bomProdukCount.value - it
        }
        showDeleteBom.value = false
        toastLevel.value = ToastLevel.Success
        snackbarHostState.showSnackbar("BOM dihapus")
    } catch (e: Exception) {
        toastLevel.value = ToastLevel.Danger
        snackbarHostState.showSnackbar("Error: ${e.message}")
    }
}
