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

    /** Roll [unitId] kembali tersedia (status TERSEDIA); tak ada unitnya: tidak terjadi apa-apa. */
    suspend fun releaseUnit(unitId: String) {
        val dao = DatabaseHelper.database.barangUnitDao()
        val unit = dao.selectById(unitId) ?: return
        dao.upsert(unit.copy(status = "TERSEDIA", rowVersion = maxOf(System.currentTimeMillis(), unit.rowVersion + 1), isSynced = 0))
    }

    /** Kebalikan [deductStockForMaterial]: stok bahan [materialCode] di [location] bertambah [qty]. */
    suspend fun restoreStockForMaterial(materialCode: String, qty: Double, location: String?) =
        deductStockForMaterial(materialCode, -qty, location)

    /**
     * SPK [noSpk] batal: bahan yang sudah keluar kembali ke gudang (roll ber-unit tersedia lagi,
     * bahan curah menambah stok) dan baris bahannya ditandai terhapus. Bahan SPK titip keluar saat
     * dikirim ([ProductionMaterialUseEntity.qtyDikirim]); bahan SPK biasa saat dimulai (qty).
     */
    suspend fun releaseMaterialsOfSpk(noSpk: String) {
        val db = DatabaseHelper.database
        val titip = db.productionOrderDao().selectByNoSpk(noSpk)?.tipeProduksi == "TITIP"
        db.productionMaterialUseDao().selectByNoSpk(noSpk).filter { it.isDeleted == 0 }.forEach { m ->
            val keluar = if (titip) m.qtyDikirim else m.qty
            if (m.unitId != null) releaseUnit(m.unitId)
            else if (keluar > 0.0) restoreStockForMaterial(m.kodeBahan, keluar, m.lokasi)
            db.productionMaterialUseDao().upsert(m.copy(isDeleted = 1, synced = 0, lastUpdate = System.currentTimeMillis()))
        }
    }
}
