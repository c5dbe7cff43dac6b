package snr.keikopos.feature.sections

import androidx.compose.runtime.MutableState
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.dao.StockVarianDiscrepancy
import snr.keikopos.db.dao.syncStockFromVariants

/** Sinkron ulang satu item: stok induk dihitung dari varian, lalu daftar selisih dimuat ulang. */
internal suspend fun loadStockDiscrepancies(
    item: StockVarianDiscrepancy,
    stockDiscrepancyItems: MutableState<List<StockVarianDiscrepancy>>,
    showDiscrepancyDialog: MutableState<Boolean>,
    selectedDiscrepancy: MutableState<StockVarianDiscrepancy?>,
) {
    // The sync runs before the reload so the refreshed list already reflects the recalculated
    // parent stock. A failure here throws out before any state changes.
    syncStockFromVariants(item.kode, DatabaseHelper.database.stockDao())
    // If the reload fails, the error is logged and the list is set to empty rather than keeping stale discrepancies.
    stockDiscrepancyItems.value = try {
        DatabaseHelper.sumberDataStok.stockVarianDiscrepancy()
    } catch (e: Exception) {
        e.printStackTrace()
        emptyList()
    }
    // Tutup dialog manager agar user melihat update.
    showDiscrepancyDialog.value = false
    selectedDiscrepancy.value = null
}
