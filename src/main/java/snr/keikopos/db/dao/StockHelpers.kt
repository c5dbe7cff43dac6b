package snr.keikopos.db.dao

import java.util.UUID
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.entities.StockEntity

/** Id baris stok baru satu barang di satu lokasi. */
fun idStockBaru(): String = "ST-" + UUID.randomUUID()

/**
 * Samakan stok induk barang [kode] dengan jumlah stok variannya. Barang tanpa varian dibiarkan.
 * Selisih dibebankan ke baris stok lokasi pertama barang itu (dibuat di lokasi master pertama bila
 * barang belum punya baris stok), sehingga jumlah semua lokasi = jumlah varian.
 */
suspend fun syncStockFromVariants(kode: String, stockDao: StockDao) {
    if (stockDao.countVarian(kode) == 0) return
    val totalVarian = stockDao.sumStokVarian(kode)
    val baris = stockDao.selectByKode(kode)
    val totalInduk = baris.sumOf { it.stok }
    if (kotlin.math.abs(totalInduk - totalVarian) < 1e-9) return
    val now = System.currentTimeMillis()
    val utama = baris.firstOrNull()
    if (utama != null) {
        stockDao.upsert(
            utama.copy(
                stok = utama.stok + (totalVarian - totalInduk),
                rowVersion = maxOf(now, utama.rowVersion + 1),
                isSynced = 0,
            )
        )
    } else {
        val lokasi = stockDao.lokasiPertama() ?: return
        stockDao.upsert(StockEntity(id = idStockBaru(), kode = kode, lokasi = lokasi, stok = totalVarian, rowVersion = now))
    }
}

/**
 * Stok varian yang masuk (+) atau keluar (−) lewat form barang [kode] dibukukan di [lokasi] form itu, seperti
 * stok awal form: stok dan stok awal baris lokasi itu bergeser sebesar [selisih], lokasi lain tidak tersentuh;
 * baris baru memakai HPP barang [hpp].
 */
suspend fun geserStokVarian(kode: String, lokasi: String, selisih: Double, hpp: Double?, stockDao: StockDao) {
    if (selisih == 0.0 || lokasi.isBlank()) return
    val now = System.currentTimeMillis()
    val ada = stockDao.selectByKodeLokasi(kode, lokasi)
    if (ada == null) {
        stockDao.upsert(StockEntity(id = idStockBaru(), kode = kode, lokasi = lokasi, stok = selisih, awal = selisih, hpp = hpp, rowVersion = now))
    } else {
        stockDao.upsert(ada.copy(stok = ada.stok + selisih, awal = ada.awal + selisih, hpp = ada.hpp ?: hpp, rowVersion = maxOf(now, ada.rowVersion + 1), isSynced = 0))
    }
}

/** Hasil hitung ulang stok satu barang: action RECALCULATED / NO_ACTION / ERROR. */
data class StockRecalcResult(
    val action: String,
    val oldStok: Double? = null,
    val newStok: Double? = null,
    val message: String? = null,
)

/**
 * Hitung ulang stok barang [kode] dari tabel sumber yang ada: stok tiap lokasi = stok awal lokasi itu
 * (stok varian dari form barang termasuk, lihat [geserStokVarian]) ditambah mutasi dokumen stok
 * yang berlaku ([MutasiStokDao.totalMutasi]). Baris yang berubah dinaikkan versinya supaya ikut sinkron.
 */
suspend fun recalculateStockForBarang(kode: String, db: KeikoDatabase): StockRecalcResult {
    return try {
        val stockDao = db.stockDao()
        val sebelum = stockDao.selectByKode(kode).sumOf { it.stok }
        var berubah = false
        val now = System.currentTimeMillis()
        stockDao.selectByKode(kode).forEach {
            val hitung = it.awal + db.mutasiStokDao().totalMutasi(kode, it.lokasi)
            if (kotlin.math.abs(hitung - it.stok) > 1e-9) {
                stockDao.upsert(it.copy(stok = hitung, rowVersion = maxOf(now, it.rowVersion + 1), isSynced = 0))
                berubah = true
            }
        }
        val sesudah = stockDao.selectByKode(kode).sumOf { it.stok }
        if (berubah) StockRecalcResult("RECALCULATED", sebelum, sesudah)
        else StockRecalcResult("NO_ACTION", sebelum, sesudah)
    } catch (e: Exception) {
        StockRecalcResult("ERROR", message = e.message)
    }
}
