package snr.keikopos.shared.laporan

import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.entities.BillOfMaterialsEntity
import snr.keikopos.db.entities.ProductionMaterialUseEntity
import snr.keikopos.db.entities.ProductionOverheadCostEntity
import snr.keikopos.db.entities.ProductionPaymentEntity
import snr.keikopos.db.entities.ProductionResultEntity
import snr.keikopos.db.entities.RekananEntity

/** Sumber data produksi untuk layar dan laporan: rekanan, resep, overhead dan hasil SPK. */
class SumberDataProduksi(private val db: KeikoDatabase = DatabaseHelper.database) {

    suspend fun rekananSemua(): List<RekananEntity> = db.rekananDao().selectAllList()

    /** Nama rekanan per id. */
    suspend fun namaRekananPerId(): Map<String, String> = rekananSemua().associate { it.id to it.nama }

    suspend fun bomProduk(kodeProduk: String): List<BillOfMaterialsEntity> =
        db.billOfMaterialsDao().selectByProduk(kodeProduk)

    suspend fun overheadSpk(noSpk: String): List<ProductionOverheadCostEntity> =
        db.productionOverheadCostDao().selectByNoSpk(noSpk)

    /** Semua baris overhead, termasuk yang terhapus; pemanggil menyaring `isDeleted`. */
    suspend fun overheadSemua(): List<ProductionOverheadCostEntity> = db.productionOverheadCostDao().selectAllList()

    /** Semua pembayaran jasa rekanan, termasuk yang terhapus; pemanggil menyaring `isDeleted`. */
    suspend fun bayarSemua(): List<ProductionPaymentEntity> = db.productionPaymentDao().selectAllList()

    /** Bahan SPK [noSpk] yang berlaku, urut baris. */
    suspend fun bahanSpk(noSpk: String): List<ProductionMaterialUseEntity> = db.productionMaterialUseDao().selectByNoSpk(noSpk)

    /** Tahap hasil SPK [noSpk] yang masih berlaku (yang dibatalkan tidak ikut). */
    suspend fun hasilSpk(noSpk: String): List<ProductionResultEntity> =
        db.productionResultDao().selectByNoSpk(noSpk).filter { it.isDeleted == 0 }
}
