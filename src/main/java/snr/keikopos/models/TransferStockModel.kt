/*
 * Holds the header and lines of a stock transfer between locations and maps each to and from its
 * entity. Lines share the header's noTrx. The header's totalItem and totalQty are stored exactly
 * as given and are not recomputed by these mappings.
 */
package snr.keikopos.models

import kotlinx.serialization.Serializable
import snr.keikopos.db.entities.TransferStockDetailEntity
import snr.keikopos.db.entities.TransferStockHeadEntity

/** Kepala dokumen transfer stok antar lokasi. */
@Serializable
data class TransferStockHeadModel(
    val id: String,
    val noTrx: String,
    val tanggal: String? = null,
    val lokasiAsal: String = "",
    val lokasiTujuan: String = "",
    val totalItem: Int = 0,
    val totalQty: Double = 0.0,
    val keterangan: String? = null,
    val userId: String? = null,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
)

/** Baris keranjang / dokumen transfer: [qty] dalam [satuan], stok bergeser qty × [konversi]. */
@Serializable
data class TransferStockDetailModel(
    val id: String,
    val noTrx: String,
    val idx: Int,
    val kodeBarang: String,
    val namaBarang: String? = null,
    val qty: Double = 0.0,
    val satuan: String? = null,
    val konversi: Double = 1.0,
    val hpp: Double = 0.0,
    val varianId: String? = null,
    val varianLabel: String? = null,
    val unitId: String? = null,
    val noBatch: String? = null,
    val tglExpired: String? = null,
)

/**
 * The trailing 0 fills an entity field after isDeleted that the model does not carry.
 */
fun TransferStockHeadModel.toEntity(): TransferStockHeadEntity = TransferStockHeadEntity(
    id, noTrx, tanggal, lokasiAsal, lokasiTujuan, totalItem, totalQty, keterangan, userId, rowVersion, isDeleted, 0,
)

fun TransferStockHeadEntity.toModel(): TransferStockHeadModel = TransferStockHeadModel(
    id, noTrx, tanggal, lokasiAsal, lokasiTujuan, totalItem, totalQty, keterangan, userId, rowVersion, isDeleted,
)

/**
 * varianLabel is display-only and is not written to the entity.
 */
fun TransferStockDetailModel.toEntity(): TransferStockDetailEntity = TransferStockDetailEntity(
    id, noTrx, idx, kodeBarang, namaBarang, qty, satuan, konversi, hpp, varianId, unitId, noBatch, tglExpired,
)

/**
 * The null in eleventh position is varianLabel, so a loaded line has no variant label until one is
 * set again.
 */
fun TransferStockDetailEntity.toModel(): TransferStockDetailModel = TransferStockDetailModel(
    id, noTrx, idx, kodeBarang, namaBarang, qty, satuan, konversi, hpp, varianId, null, unitId, noBatch, tglExpired,
)
