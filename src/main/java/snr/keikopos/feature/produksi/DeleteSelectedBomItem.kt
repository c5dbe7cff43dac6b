/*
 * Soft-deletes the BOM row held in showDeleteBomItem by saving a copy flagged deleted and
 * unsynced. It then reloads the selected product's BOM via loadBOM and updates that product's
 * entry in bomProdukCount from bomItems. Success or any exception is reported through toastLevel
 * and a snackbar.
 */
package snr.keikopos.feature.produksi

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.BillOfMaterialsEntity
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.BarangModel
import snr.keikopos.shared.repository.BillOfMaterialsRepository

suspend fun deleteSelectedBomItem(bomRepo: BillOfMaterialsRepository, loadBOM: suspend (String) -> Unit, snackbarHostState: SnackbarHostState, showDeleteBomItem: MutableState<BillOfMaterialsEntity?>, selectedProduk: MutableState<BarangModel?>, bomItems: MutableState<List<BillOfMaterialsEntity>>, bomProdukCount: MutableState<Map<String, Int>>, toastLevel: MutableState<ToastLevel>) {
    try {
                    // Both this !! and the later selectedProduk ones throw on null, which the
                    // catch reports as an error snackbar.
                    val bahanDihapus = showDeleteBomItem.value!!
                    // Soft delete: flag the row as deleted with a newer row version
                    val updatedBomDelete = bahanDihapus.copy(
                        rowVersion = maxOf(
                            System.currentTimeMillis(),
                            bahanDihapus.rowVersion + 1
                        ),
                        isDeleted = 1,
                        isSynced = 0
                    )
                    // The saved rowVersion is the larger of the current time and the old version
                    // plus one, so it always increases: an old 5000 with a clock reading 4000
                    // gives 5001.
                    bomRepo.save(updatedBomDelete)
                    loadBOM(selectedProduk.value!!.kode)
                    // This reads bomItems after loadBOM has run. An empty list removes the
                    // product's key instead of storing 0; otherwise, 3 remaining items maps kode
                    // to 3.
                    bomProdukCount.value = if (bomItems.value.isEmpty()) {
                        bomProdukCount.value - selectedProduk.value!!.kode
                    } else {
                        bomProdukCount.value + (selectedProduk.value!!.kode to bomItems.value.size)
                    }
                    toastLevel.value = ToastLevel.Success
                    snackbarHostState.showSnackbar("Bahan dihapus")
    } catch (e: Exception) {
                    toastLevel.value = ToastLevel.Danger
                    snackbarHostState.showSnackbar("Error: ${e.message}")
    }
}
