package snr.keikopos.db.dao

import snr.keikopos.db.DatabaseHelper

/** Gerak stok bahan SPK saat diserahkan ke rekanan: roll ber-unit dan bahan curah. */
object ProductionUnitSync {

    /**
     * Roll [unitId] pindah ke lokasi rekanan [locationName] (kosong: lokasinya tetap) dengan status
     * WIP. Kembali panjang/qty roll itu, atau null bila unitnya tidak ada.
     */
    suspend fun sendUnit(unitId: String, locationName: String?): Double? {
        val dao = DatabaseHelper.database.barangUnitDao()
        val unit = dao.selectById(unitId) ?: return null
        dao.upsert(
            unit.copy(
                status = "WIP",
                lokasi = locationName ?: unit.lokasi,
                rowVersion = maxOf(System.currentTimeMillis(), unit.rowVersion + 1),
                isSynced = 0,
            )
        )
        return unit.stok
    }

    /** Stok bahan [materialCode] di [location] (kosong: baris stok pertama) berkurang [qty]. */
    suspend fun deductStockForMaterial(materialCode: String, qty: Double, location: String?) {
        val stockDao = DatabaseHelper.database.stockDao()
        val daftar = stockDao.selectByKode(materialCode)
        val stok = daftar.firstOrNull { it.lokasi == location } ?: daftar.firstOrNull() ?: return
        stockDao.upsert(
            stok.copy(
                stok = stok.stok - qty,
                used = stok.used + qty,
                lastUpdate = System.currentTimeMillis(),
                rowVersion = maxOf(System.currentTimeMillis(), stok.rowVersion + 1),
                isSynced = 0,
            )
        )
    }
}
