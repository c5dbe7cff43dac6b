package snr.keikopos.shared.laporan

import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.dao.StockVarianDiscrepancy
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.db.entities.BatchStockEntity
import snr.keikopos.db.entities.StockEntity

/**
 * Sumber data stok untuk layar dan laporan: baris stok per lokasi, varian, batch dan unit dari DB
 * tenant. Daftar "Semua" ikut memuat baris terhapus; pemanggil menyaring `isDeleted` sendiri.
 */
class SumberDataStok(private val db: KeikoDatabase = DatabaseHelper.database) {

    suspend fun stokSemua(): List<StockEntity> = db.stockDao().selectAllList()

    suspend fun varianSemua(): List<BarangVarianEntity> = db.barangVarianDao().selectAllList()

    suspend fun batchSemua(): List<BatchStockEntity> = db.batchStockDao().selectAllList()

    suspend fun unitSemua(): List<BarangUnitEntity> = db.barangUnitDao().selectAllList()

    /** Baris stok aktif barang [kode], satu per lokasi. */
    suspend fun stockKode(kode: String): List<StockEntity> = db.stockDao().selectByKode(kode)

    /** Baris stok barang ber-id [idBarang]; kosong bila barangnya tidak ada. */
    suspend fun getStocksForBarang(idBarang: String): List<StockEntity> {
        val kode = db.barangDao().selectById(idBarang)?.kode ?: return emptyList()
        return db.stockDao().selectByKode(kode)
    }

    /** Batch aktif barang ber-id [idBarang], urut tanggal kedaluwarsa. */
    suspend fun getAllBatchesForBarang(idBarang: String): List<BatchStockEntity> {
        val kode = db.barangDao().selectById(idBarang)?.kode ?: return emptyList()
        return db.batchStockDao().selectByBarang(kode)
    }

    /** Barang bervarian yang stok induknya tidak sama dengan jumlah stok variannya. */
    suspend fun stockVarianDiscrepancy(): List<StockVarianDiscrepancy> = db.stockDao().selectVarianDiscrepancy()
}
