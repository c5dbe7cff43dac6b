/*
 * Serializable models for a barang's pharmacy data, customer price types and per-type special
 * prices, each with extension functions that convert to or from its entity. Model-to-entity calls
 * pass arguments by position and fill one entity column that has no model field with a literal 0,
 * so adding or reordering a field in either class means changing both constructor calls.
 * BarangHargaCustomerModel converts only from its entity in this file.
 */
package snr.keikopos.models

import kotlinx.serialization.Serializable
import snr.keikopos.db.entities.BarangFarmasiEntity
import snr.keikopos.db.entities.BarangHargaCustomerEntity
import snr.keikopos.db.entities.CustomerTypeEntity

/** Data farmasi satu barang. */
@Serializable
data class BarangFarmasiModel(
    val id: String,
    val kodeBarang: String,
    val kategoriObat: String? = null,
    val bentukSediaan: String? = null,
    val indikasi: String? = null,
    val komposisi: String? = null,
    val dosis: String? = null,
    val aturanPakai: String? = null,
    val noRegBpom: String? = null,
    val het: Double? = null,
    val kemasan: String? = null,
    val createdAt: Long = 0,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
)

/**
 * Arguments must follow BarangFarmasiEntity's parameter order; the last one has no model field and
 * is always 0.
 */
fun BarangFarmasiModel.toEntity(): BarangFarmasiEntity = BarangFarmasiEntity(
    id, kodeBarang, kategoriObat, bentukSediaan, indikasi, komposisi, dosis, aturanPakai, noRegBpom, het,
    kemasan, createdAt, rowVersion, isDeleted, 0,
)

/**
 * The entity's trailing column is not read, so a round trip through toEntity resets it to 0.
 */
fun BarangFarmasiEntity.toModel(): BarangFarmasiModel = BarangFarmasiModel(
    id, kodeBarang, kategoriObat, bentukSediaan, indikasi, komposisi, dosis, aturanPakai, noRegBpom, het,
    kemasan, createdAt, rowVersion, isDeleted,
)

/** Tipe customer / tipe harga. */
@Serializable
data class CustomerTypeModel(
    val id: String,
    val nama: String,
    val isDefault: Int = 0,
    val sortOrder: Int = 0,
    val isActive: Int = 1,
    val createdAt: Long = 0,
    val isDeleted: Int = 0,
    val rowVersion: Long = 0,
    val deskripsi: String? = null,
)

/**
 * Here the extra 0 sits between isDeleted and rowVersion rather than at the end, so the entity's
 * parameter order differs from the model's.
 */
fun CustomerTypeModel.toEntity(): CustomerTypeEntity =
    CustomerTypeEntity(id, nama, isDefault, sortOrder, isActive, createdAt, isDeleted, 0, rowVersion, deskripsi)

/**
 * Entity properties are read by name, so only the model's parameter order matters in this call.
 */
fun CustomerTypeEntity.toModel(): CustomerTypeModel =
    CustomerTypeModel(id, nama, isDefault, sortOrder, isActive, createdAt, isDeleted, rowVersion, deskripsi)

/** Harga khusus satu barang untuk satu tipe customer. */
@Serializable
data class BarangHargaCustomerModel(
    val id: String,
    val kodeBarang: String,
    val customerTypeId: String,
    val harga: Double = 0.0,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
)

/**
 * Copies the six fields one-to-one; in this file the conversion runs only from entity to model.
 */
fun BarangHargaCustomerEntity.toModel(): BarangHargaCustomerModel =
    BarangHargaCustomerModel(id, kodeBarang, customerTypeId, harga, rowVersion, isDeleted)
