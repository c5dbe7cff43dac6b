/*
 * Serializable per-unit price row for a barang, converted both ways against BarangMultiPriceEntity
 * by positional argument order.
 */
package snr.keikopos.models

import kotlinx.serialization.Serializable
import snr.keikopos.db.entities.BarangMultiPriceEntity

/** Harga satu barang per satuan lain: [qty] unit dasar per satuan ini. */
@Serializable
data class BarangMultiPriceModel(
    val id: String,
    val satuan: String,
    val kode: String,
    val qty: Double = 1.0,
    val harga: Double? = null,
    val hargaGab: Double? = null,
    val barcode: String? = null,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
)

/**
 * The trailing argument has no model field and is always 0.
 */
fun BarangMultiPriceModel.toEntity(): BarangMultiPriceEntity =
    BarangMultiPriceEntity(id, satuan, kode, qty, harga, hargaGab, barcode, rowVersion, isDeleted, 0)

/**
 * Copies the nine model fields; the entity's last column is not read.
 */
fun BarangMultiPriceEntity.toModel(): BarangMultiPriceModel =
    BarangMultiPriceModel(id, satuan, kode, qty, harga, hargaGab, barcode, rowVersion, isDeleted)
