package snr.keikopos.shared.repository

import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.entities.BillOfMaterialsEntity
import snr.keikopos.services.BackgroundSyncManager

/** Resep (BOM) produk di DB tenant. */
class BillOfMaterialsRepository(private val db: KeikoDatabase) {
    suspend fun save(item: BillOfMaterialsEntity) = db.billOfMaterialsDao().upsert(item)

    /** Bahan aktif resep produk [kodeProduk]. */
    suspend fun getByProduk(kodeProduk: String): List<BillOfMaterialsEntity> =
        db.billOfMaterialsDao().selectByProduk(kodeProduk)

    /** Jumlah bahan aktif per kode produk. */
    suspend fun countPerProduk(): Map<String, Int> =
        db.billOfMaterialsDao().selectAllList().groupingBy { it.kodeProduk }.eachCount()

    /** Kirim perubahan yang belum tersinkron (resep termasuk) sekarang, menunggu selesai. */
    suspend fun uploadUnsynced() = BackgroundSyncManager.triggerImmediateSyncAndWait()
}
