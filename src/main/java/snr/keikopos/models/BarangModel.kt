/*
 * Models for a barang as edited in the master form and as read from the v_Barang view, which adds
 * one location and its stock. The conversions run BarangEntity to BarangModel, VBarangEntity to
 * v_BarangModel, v_BarangModel to BarangModel, and BarangModel back to BarangEntity for saving.
 * Each call passes the twenty-five shared fields by position in the same order, so inserting a
 * field in one class means updating every constructor call below. Values that exist in only one
 * class (the farmasi* form fields, lokasi, stok) are dropped whenever a conversion targets a class
 * without them.
 */
package snr.keikopos.models

import kotlinx.serialization.Serializable
import snr.keikopos.db.entities.BarangEntity
import snr.keikopos.db.entities.VBarangEntity

/**
 * Barang di form master. Field farmasi* hanya menemani form (data farmasi disimpan di tabel
 * BarangFarmasi), tidak ikut ke tabel Barang.
 */
@Serializable
data class BarangModel(
    val id: String,
    val kode: String,
    val nama: String? = null,
    val jenis: String? = null,
    val satuan: String? = "PCS",
    val hpp: Double? = null,
    val harga: Double? = null,
    val disc: Double? = 0.0,
    val supplier: String? = null,
    val stocked: Int = 1,
    val bkp: Int = 1,
    val status: Int = 1,
    val pointEnabled: Int = 1,
    val isPpn: Boolean? = null,
    val perluRacikan: Boolean? = null,
    val tipeProduk: String? = null,
    val beratSatuan: Double? = null,
    val ongkosAngkut: Double? = null,
    val gambarPath: String? = null,
    val pakaiResep: Int = 0,
    val createdAt: String? = null,
    val updatedAt: String? = null,
    val updatedBy: String? = null,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
    val farmasiKategori: String? = null,
    val farmasiBentuk: String? = null,
    val farmasiIndikasi: String? = null,
    val farmasiKomposisi: String? = null,
    val farmasiDosis: String? = null,
    val farmasiAturanPakai: String? = null,
    val farmasiKemasan: String? = null,
    val farmasiNoRegBpom: String? = null,
    val farmasiHet: String? = null,
)

/** Barang beserta stok satu lokasinya (baris v_Barang). */
@Serializable
data class v_BarangModel(
    val id: String,
    val kode: String,
    val nama: String? = null,
    val jenis: String? = null,
    val satuan: String? = "PCS",
    val hpp: Double? = null,
    val harga: Double? = null,
    val disc: Double? = 0.0,
    val supplier: String? = null,
    val stocked: Int = 1,
    val bkp: Int = 1,
    val status: Int = 1,
    val pointEnabled: Int = 1,
    val isPpn: Boolean? = null,
    val perluRacikan: Boolean? = null,
    val tipeProduk: String? = null,
    val beratSatuan: Double? = null,
    val ongkosAngkut: Double? = null,
    val gambarPath: String? = null,
    val pakaiResep: Int = 0,
    val createdAt: String? = null,
    val updatedAt: String? = null,
    val updatedBy: String? = null,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
    val lokasi: String? = null,
    val stok: Double = 0.0,
)

/**
 * The farmasi* fields are not passed, and the entity's final argument is always 0. A model with
 * farmasiHet "15000" therefore yields the same entity as one with farmasiHet null.
 */
fun BarangModel.toEntity(): BarangEntity = BarangEntity(
    id, kode, nama, jenis, satuan, hpp, harga, disc, supplier, stocked, bkp, status, pointEnabled, isPpn,
    perluRacikan, tipeProduk, beratSatuan, ongkosAngkut, gambarPath, pakaiResep, createdAt, updatedAt,
    updatedBy, rowVersion, isDeleted, 0,
)

/**
 * The farmasi* fields keep their null defaults, so a model built here always has empty pharmacy
 * fields. The entity's trailing column is not carried into the model.
 */
fun BarangEntity.toModel(): BarangModel = BarangModel(
    id, kode, nama, jenis, satuan, hpp, harga, disc, supplier, stocked, bkp, status, pointEnabled, isPpn,
    perluRacikan, tipeProduk, beratSatuan, ongkosAngkut, gambarPath, pakaiResep, createdAt, updatedAt,
    updatedBy, rowVersion, isDeleted,
)

/**
 * Copies the same twenty-five fields as BarangEntity.toModel, then lokasi and stok from the view
 * row. The 0.0 default for stok applies only when the model is constructed directly; here stok is
 * whatever the entity holds.
 */
fun VBarangEntity.toModel(): v_BarangModel = v_BarangModel(
    id, kode, nama, jenis, satuan, hpp, harga, disc, supplier, stocked, bkp, status, pointEnabled, isPpn,
    perluRacikan, tipeProduk, beratSatuan, ongkosAngkut, gambarPath, pakaiResep, createdAt, updatedAt,
    updatedBy, rowVersion, isDeleted, lokasi, stok,
)

/** Barang dari satu baris v_Barang (tanpa lokasi/stok). */
fun v_BarangModel.toModel(): BarangModel = BarangModel(
    id, kode, nama, jenis, satuan, hpp, harga, disc, supplier, stocked, bkp, status, pointEnabled, isPpn,
    perluRacikan, tipeProduk, beratSatuan, ongkosAngkut, gambarPath, pakaiResep, createdAt, updatedAt,
    updatedBy, rowVersion, isDeleted,
)
