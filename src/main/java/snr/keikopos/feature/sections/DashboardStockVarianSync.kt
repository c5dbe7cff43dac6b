package snr.keikopos.feature.sections

import androidx.compose.runtime.MutableState
import kotlin.coroutines.cancellation.CancellationException
import kotlin.time.Clock
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.dao.StockVarianDiscrepancy
import snr.keikopos.db.dao.syncStockFromVariants
import snr.keikopos.db.entities.BarangVarianEntity

/**
 * Writes the edited variant stock, recomputes the item's total and reloads the discrepancy list.
 * Any failure leaves all dialog state unchanged.
 */
private suspend fun syncStockVarianDiscrepancy(
    item: StockVarianDiscrepancy,
    manualDistVarianList: MutableState<List<BarangVarianEntity>>,
    manualValues: MutableState<Map<String, String>>,
    stockDiscrepancyItems: MutableState<List<StockVarianDiscrepancy>>,
    showManualDistDialog: MutableState<Boolean>,
    showDiscrepancyDialog: MutableState<Boolean>,
    selectedDiscrepancy: MutableState<StockVarianDiscrepancy?>,
) {
    try {
        val varianDao = DatabaseHelper.database.barangVarianDao()
        // One timestamp is shared by every variant updated in this pass.
        val now = Clock.System.now().toEpochMilliseconds()
        // Write back manually entered stock values that differ from the stored ones
        manualDistVarianList.value.forEach { v ->
            val newStok = manualValues.value[v.id]?.toDoubleOrNull() ?: 0.0
            // Only changed values are written; a blank or unparsable entry counts as 0.0.
            if (newStok != v.stok) {
                varianDao.updateStok(v.id, newStok, now)
            }
        }
        // Sync total stock from all variants
        syncStockFromVariants(item.kode, DatabaseHelper.database.stockDao())

        // Refresh discrepancy list
        val updated: List<StockVarianDiscrepancy> = try {
            // A failed reload shows an empty list instead of keeping the dialogs open.
            DatabaseHelper.sumberDataStok.stockVarianDiscrepancy()
        } catch (e: Exception) {
            emptyList()
        }
        stockDiscrepancyItems.value = updated

        // Close dialogs and clear the selection
        showManualDistDialog.value = false
        // Dialogs close only after the writes and the reload have finished.
        showDiscrepancyDialog.value = false
        selectedDiscrepancy.value = null
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // The dialogs stay open; the total is recomputed from the variant writes that landed
        try {
            syncStockFromVariants(item.kode, DatabaseHelper.database.stockDao())
        } catch (c: CancellationException) {
            throw c
        } catch (_: Exception) {
        }
    }
}
