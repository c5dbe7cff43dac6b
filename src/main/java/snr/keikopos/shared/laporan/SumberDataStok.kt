package snr.keikopos.shared.laporan

import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.dao.StockVarianDiscrepancy
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.db.entities.BatchStockEntity
import snr.keikopos.db.entities.StockEntity
import snr.keikopos.db.entities.VBarangEntity
import snr.keikopos.shared.repository.lokasiKerja
import snr.keikopos.util.cocokKata

/**
 * Sumber data stok untuk layar dan laporan: baris stok per lokasi, varian, batch dan unit dari DB
 * tenant. Daftar "Semua" ikut memuat baris terhapus; pemanggil menyaring `isDeleted` sendiri.
 */
class SumberDataStok(private val db: KeikoDatabase = DatabaseHelper.database) {

    suspend fun stokSemua(): List<StockEntity> = db.stockDao().selectAllList()

    suspend fun varianSemua(): List<BarangVarianEntity> = db.barangVarianDao().selectAllList()

    suspend fun batchSemua(): List<BatchStockEntity> = db.batchStockDao().selectAllList()

    suspend fun unitSemua(): List<BarangUnitEntity> = db.barangUnitDao().selectAllList()

    /** Nama barang per kode, untuk kode-kode [kode] yang ada di master barang. */
    suspend fun namaBarangPerKode(kode: List<String>): Map<String, String> =
        kode.distinct().mapNotNull { k -> db.barangDao().selectByKode(k)?.let { k to it.nama.orEmpty() } }.toMap()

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

    /**
     * Stok barang aktif yang distok di lokasi kerja (lokasi sesi, atau lokasi pertama), satu baris
     * per barang urut nama, dengan nama dan satuannya; barang tanpa baris stok di sana stoknya 0.
     */
    suspend fun stockSemua(): List<StockEntity> {
        val lokasi = db.lokasiKerja()
        val stok = db.stockDao().selectAllList().filter { it.isDeleted == 0 && it.lokasi == lokasi }.associateBy { it.kode }
        return db.barangDao().selectAllList().filter { it.stocked == 1 }.map { b ->
            (stok[b.kode] ?: StockEntity(id = "", kode = b.kode, lokasi = lokasi)).also {
                it.nama = b.nama
                it.satuan = b.satuan
            }
        }
    }

    /** Varian aktif ber-barcode [barcode]; null bila tidak ada. */
    suspend fun varianBarcode(barcode: String): BarangVarianEntity? = db.barangVarianDao().selectByBarcode(barcode)

    /** Unit aktif ber-barcode [barcode]; null bila tidak ada. */
    suspend fun unitBarcode(barcode: String): BarangUnitEntity? = db.barangUnitDao().selectByBarcode(barcode)

    /** Unit ber-id [id], termasuk yang terhapus; null bila tidak ada. */
    suspend fun unitById(id: String): BarangUnitEntity? = db.barangUnitDao().selectById(id)

    /**
     * Unit aktif yang barcode, nama, kode barang atau kode produksinya memuat setiap kata [cari]
     * (mis. "R098 211"), paling banyak [batas] baris; [cari] kosong = unit pertama.
     */
    suspend fun unitLacak(cari: String, batas: Int): List<BarangUnitEntity> {
        return db.barangUnitDao().selectAllList()
            .filter { it.isDeleted == 0 && cocokKata(arrayOf(it.barcode, it.nama, it.kodeBarang, it.kodeProduksi), cari) }
            .take(batas)
    }

    /** Baris v_Barang barang yang belum dihapus (satu per lokasi stok). */
    suspend fun vBarangSemua(): List<VBarangEntity> = db.barangDao().selectAllVBarang().filter { it.isDeleted == 0 }

    /** Batch aktif bernomor [noBatch]; null bila tidak ada. */
    suspend fun batchNoBatch(noBatch: String): BatchStockEntity? = db.batchStockDao().selectByNoBatch(noBatch)

    /** Varian aktif barang [kodeBarang]. */
    suspend fun varianBarang(kodeBarang: String): List<BarangVarianEntity> = db.barangVarianDao().selectByBarang(kodeBarang)

    /** Unit aktif barang [kodeBarang]. */
    suspend fun unitBarang(kodeBarang: String): List<BarangUnitEntity> = db.barangUnitDao().selectByBarang(kodeBarang)

    /** Unit aktif barang [kodeBarang] berstatus [status] (TERSEDIA, TERJUAL, ...). */
    suspend fun unitBarangStatus(kodeBarang: String, status: String): List<BarangUnitEntity> =
        unitBarang(kodeBarang).filter { it.status == status }

    /** Stok buku barang [kode]: jumlah baris stok semua lokasi; null bila barang belum punya baris stok. */
    suspend fun stokBuku(kode: String): Double? = stockKode(kode).takeIf { it.isNotEmpty() }?.sumOf { it.stok }

    /** Unit aktif barang [kodeBarang] yang berada di [lokasi]. */
    suspend fun unitBarangLokasi(kodeBarang: String, lokasi: String): List<BarangUnitEntity> =
        unitBarang(kodeBarang).filter { it.lokasi == lokasi }

    /** Batch aktif barang [kodeBarang], yang kedaluwarsa paling dulu di depan. */
    suspend fun batchBarang(kodeBarang: String): List<BatchStockEntity> = db.batchStockDao().selectByBarang(kodeBarang)

    /**
     * Stok barang aktif per supplier: satu baris per barang ([kodeSupplier] null = semua supplier),
     * stoknya per lokasi aktif dan totalnya, urut supplier lalu nama.
     */
    suspend fun stokPerSupplier(kodeSupplier: String?): List<StokSupplierBaris> {
        val lokasiAktif = db.lokasiDao().selectAllList().map { it.kode }.toSet()
        val stok = db.stockDao().selectAllList().filter { it.isDeleted == 0 && it.lokasi in lokasiAktif }.groupBy { it.kode }
        val namaSupplier = db.supplierDao().selectAllList().associate { it.kode to it.nama }
        return db.barangDao().selectAllList()
            .filter { kodeSupplier == null || it.supplier == kodeSupplier }
            .map { b ->
                val perLokasi = stok[b.kode].orEmpty().associate { it.lokasi to it.stok }
                StokSupplierBaris(b.supplier.orEmpty(), b.supplier?.let { namaSupplier[it] }, b.kode, b.nama, b.satuan, b.hpp ?: 0.0, perLokasi)
            }
            .sortedWith(compareBy({ it.supplier }, { (it.nama ?: "").lowercase() }, { it.kode }))
    }
}

/** Satu barang di laporan stok per supplier. */
data class StokSupplierBaris(
    val supplier: String,
    val namaSupplier: String?,
    val kode: String,
    val nama: String?,
    val satuan: String?,
    val hpp: Double,
    val stokPerLokasi: Map<String, Double>,
) {
    val total: Double get() = stokPerLokasi.values.sum()
}
