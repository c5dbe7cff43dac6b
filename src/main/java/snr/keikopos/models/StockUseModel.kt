/*
 * Maps stock-use session headers and used-item lines onto their entities. Lines are mapped in both
 * directions, while headers are mapped only to the entity.
 */
package snr.keikopos.models

import kotlinx.serialization.Serializable
import snr.keikopos.db.entities.StockUseEntity
import snr.keikopos.db.entities.StockUseHeadEntity

/** Satu sesi penggunaan stok. */
@Serializable
data class StockUseHeadModel(
    val id: String,
    val noStkUse: String,
    val tglStkUse: String? = null,
    val keterangan: String? = null,
    val userId: String? = null,
)

/** Barang [kodeStock] yang terpakai sebanyak [qtyUse] di [lokasi]. */
@Serializable
data class StockUseModel(
    val id: String,
    val noStkUse: String,
    val idxStkUse: Int,
    val tglStkUse: String? = null,
    val kodeStock: String,
    val lokasi: String = "",
    val qtyUse: Double = 0.0,
    val harga: Double = 0.0,
)

fun StockUseHeadModel.toEntity(): StockUseHeadEntity = StockUseHeadEntity(id, noStkUse, tglStkUse, keterangan, userId)

/**
 * Copies all eight fields in order, so a line passes through the entity and back unchanged.
 */
fun StockUseModel.toEntity(): StockUseEntity = StockUseEntity(id, noStkUse, idxStkUse, tglStkUse, kodeStock, lokasi, qtyUse, harga)

/**
 * Exact inverse of the line toEntity, field for field.
 */
fun StockUseEntity.toModel(): StockUseModel = StockUseModel(id, noStkUse, idxStkUse, tglStkUse, kodeStock, lokasi, qtyUse, harga)
