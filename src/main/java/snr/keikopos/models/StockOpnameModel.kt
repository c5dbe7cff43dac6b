/*
 * Converts a serializable stock-count line to the stored entity and back. Deletion is held as a
 * Boolean on the model and as 1 or 0 on the entity.
 */
package snr.keikopos.models

import kotlinx.serialization.Serializable
import snr.keikopos.db.entities.StockOpnameEntity

/** Stock opname satu barang: tercatat [sebelum], terhitung [sekarang], [selisih] dan nilainya [total]. */
@Serializable
data class StockOpnameModel(
    val id: String,
    val noTrx: String,
    val tanggal: String? = null,
    val kodeBarang: String? = null,
    val namaBarang: String? = null,
    val lokasi: String? = null,
    val sebelum: Double? = null,
    val sekarang: Double? = null,
    val selisih: Double? = null,
    val hpp: Double? = null,
    val total: Double? = null,
    val keterangan: String? = null,
    val varianId: String? = null,
    val unitId: String? = null,
    val noBatch: String? = null,
    val userId: String? = null,
    val isDeleted: Boolean = false,
)

/**
 * The two literal 0 arguments fill entity slots the model does not carry. Their positions on
 * either side of the deletion flag must match the entity constructor.
 */
fun StockOpnameModel.toEntity(): StockOpnameEntity = StockOpnameEntity(
    id, noTrx, tanggal, kodeBarang, namaBarang, lokasi, sebelum, sekarang, selisih, hpp, total, keterangan,
    varianId, unitId, noBatch, userId, 0, if (isDeleted) 1 else 0, 0,
)

/**
 * Reads deletion as isDeleted == 1 and ignores the extra entity fields.
 */
fun StockOpnameEntity.toModel(): StockOpnameModel = StockOpnameModel(
    id, noTrx, tanggal, kodeBarang, namaBarang, lokasi, sebelum, sekarang, selisih, hpp, total, keterangan,
    varianId, unitId, noBatch, userId, isDeleted == 1,
)
