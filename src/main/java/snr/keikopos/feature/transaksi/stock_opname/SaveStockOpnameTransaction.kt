package snr.keikopos.feature.transaksi.stock_opname

import kotlin.time.Clock
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.dao.syncStockFromVariants
import snr.keikopos.models.StockOpnameModel

/**
 * Applies a counted stock (sekarang) to a unit if unitId is set, otherwise to a variant. A missing
 * sekarang counts as 0.0 and marks the row HABIS. Any exception is passed on to the caller, so
 * callers see a failure.
 */
internal suspend fun saveStockOpnameTransaction(finalTrx: StockOpnameModel) {
    try {
        val unitId = finalTrx.unitId
        val varianId = finalTrx.varianId

        if (unitId != null) {
            val unitDao = DatabaseHelper.database.barangUnitDao()
            // An unknown unit id silently ends the save with nothing written.
            val unit = unitDao.selectById(unitId) ?: return
            val newStok = finalTrx.sekarang ?: 0.0

            val updatedUnit = unit.copy(
                stok = newStok,
                rowVersion = Clock.System.now().toEpochMilliseconds()
            )
            unitDao.upsert(updatedUnit)

            // Zero or negative stock is HABIS; anything above 0.0 is TERSEDIA.
            if (newStok <= 0.0) {
                unitDao.updateStatus(unit.id, "HABIS")
            } else {
                unitDao.updateStatus(unit.id, "TERSEDIA")
            }
            // A unit-level count returns here, so syncStockFromVariants never runs for it; only
            // variant or plain-item counts reach the stock sync below.
            return
        } else if (varianId != null) {
            val varianDao = DatabaseHelper.database.barangVarianDao()
            val varian = varianDao.selectById(varianId)

            if (varian != null) {
                val newStok = finalTrx.sekarang ?: 0.0
                varianDao.updateStok(varian.id, newStok, Clock.System.now().toEpochMilliseconds())

                // Sinkronisasi stok ke unit dengan barcode yang sama, jika ada;
                // kegagalan di sini tidak menghentikan sinkronisasi stok barang
                try {
                    val unitDao = DatabaseHelper.database.barangUnitDao()
                    // Re-reads the variant after updateStok; only its barcode is used.
                    val varianEntity = varianDao.selectById(varianId)
                    val barcode = varianEntity?.barcode
                    if (barcode != null) {
                        val unit = unitDao.selectByBarcode(barcode)
                        if (unit != null) {
                            val updatedUnit = unit.copy(
                                stok = newStok,
                                rowVersion = Clock.System.now().toEpochMilliseconds()
                            )
                            unitDao.upsert(updatedUnit)

                            if (newStok <= 0.0) {
                                unitDao.updateStatus(unit.id, "HABIS")
                            } else {
                                unitDao.updateStatus(unit.id, "TERSEDIA")
                            }
                        }
                    }
                } catch (e: Exception) {}
            }
        }

        // Also runs when varianId points to no row, and when both ids are null.
        val kode = finalTrx.kodeBarang
        if (kode != null) {
            syncStockFromVariants(kode, DatabaseHelper.database.stockDao())
        }
    } catch (e: Exception) {
        throw e
    }
}
