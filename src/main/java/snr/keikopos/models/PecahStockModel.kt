/*
 * Serializable models for a stock-split document: a header and its lines, with jenis marking each
 * line as SUMBER or HASIL. Both types convert to and from their entities. Lines map field for
 * field, while the header entity holds two columns the model lacks.
 */
package snr.keikopos.models

import kotlinx.serialization.Serializable
import snr.keikopos.db.entities.PecahStockDetailEntity
import snr.keikopos.db.entities.PecahStockHeadEntity

/** Kepala dokumen pecah stok; [totalNilai] = nilai barang sumber (qty × HPP). */
@Serializable
data class PecahStockHeadModel(
    val id: String,
    val noTrx: String,
    val tanggal: String? = null,
    val lokasi: String? = null,
    val totalNilai: Double? = null,
    val totalItem: Int? = null,
    val keterangan: String? = null,
    val userId: String? = null,
    val isDeleted: Int = 0,
)

/** Baris pecah stok: [jenis] "SUMBER" atau "HASIL". */
@Serializable
data class PecahStockDetailModel(
    val id: String,
    val noTrx: String,
    val urutan: Int,
    val jenis: String,
    val tanggal: String? = null,
    val kodeBarang: String? = null,
    val namaBarang: String? = null,
    val hpp: Double? = null,
    val qty: Double? = null,
    val satuan: String? = null,
    val subTotal: Double? = null,
    val lokasi: String? = null,
)

/**
 * A 0 goes between userId and isDeleted and another 0 at the end. Neither value exists in the
 * model, so converting an entity to a model and back resets both to 0.
 */
fun PecahStockHeadModel.toEntity(): PecahStockHeadEntity = PecahStockHeadEntity(
    id, noTrx, tanggal, lokasi, totalNilai, totalItem, keterangan, userId, 0, isDeleted, 0,
)

/**
 * The two extra entity columns are skipped.
 */
fun PecahStockHeadEntity.toModel(): PecahStockHeadModel = PecahStockHeadModel(
    id, noTrx, tanggal, lokasi, totalNilai, totalItem, keterangan, userId, isDeleted,
)

/**
 * Twelve fields map in the same order in both directions, with no extra column.
 */
fun PecahStockDetailModel.toEntity(): PecahStockDetailEntity = PecahStockDetailEntity(
    id, noTrx, urutan, jenis, tanggal, kodeBarang, namaBarang, hpp, qty, satuan, subTotal, lokasi,
)

fun PecahStockDetailEntity.toModel(): PecahStockDetailModel = PecahStockDetailModel(
    id, noTrx, urutan, jenis, tanggal, kodeBarang, namaBarang, hpp, qty, satuan, subTotal, lokasi,
)
