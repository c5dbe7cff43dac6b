package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.dao.ProductionUnitSync
import snr.keikopos.db.entities.ProductionMaterialUseEntity
import snr.keikopos.shared.repository.AksiLog

// ── Delete Material ──
internal suspend fun deleteMaterialUse(mId: String, materialItems: MutableState<List<ProductionMaterialUseEntity>>) {
    val row = DatabaseHelper.database.productionMaterialUseDao().selectById(mId)
    // Only an existing row is changed and logged; an unknown id still removes any matching item
    // from the in-memory list below.
    if (row != null) {
        // Soft delete: tandai terhapus, belum tersinkron, dan naikkan rowVersion
        DatabaseHelper.database.productionMaterialUseDao().upsert(row.copy(lastUpdate = maxOf(System.currentTimeMillis(), row.lastUpdate + 1), isDeleted = 1, synced = 0))
        // Rollback: stok untuk semua kemungkinan state (unitId null / matched unit, tercadang, terpakai)
        AksiLog.catat("hapus_bahan_spk", "ProductionMaterialUse", row.noSpk, 1, "qty=${row.qty},unit=${row.unitId ?: "-"},idx=${row.idx}")
        // A row with a unit only releases that unit and never restores stock by qty; without a
        // unit, stock is restored only when qtyDikirim is above zero. A failure reaches the caller,
        // which reports it.
        if (row.unitId != null) {
            // ── Unit-mode SPK ──
            ProductionUnitSync.releaseUnit(row.unitId!!)
        } else if (row.qtyDikirim > 0) {
            // ── Non-serial/group SPK (tanpa unit) ──
            ProductionUnitSync.restoreStockForMaterial(row.kodeBahan, row.qtyDikirim, row.lokasi)
        }
    }
    // Runs after the database writes; a failed stock rollback throws before the list drops the item.
    materialItems.value = materialItems.value.toMutableList().also { it.removeAll { i -> i.id == mId } }
}
