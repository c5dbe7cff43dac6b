/*
 * Serializable customer model with conversions to and from CustomerEntity. Reading copies eighteen
 * fields by name. Writing starts from lama when it is given, so entity columns the model lacks
 * survive an edit; otherwise it starts from a fresh entity holding only id and kode. Either way
 * every model field overwrites the base and isSynced is set to 0, and without lama any extra
 * columns keep CustomerEntity's defaults.
 */
package snr.keikopos.models

import kotlinx.serialization.Serializable
import snr.keikopos.db.entities.CustomerEntity

/** Pelanggan; [customerType] id tipe harganya. */
@Serializable
data class CustomerModel(
    val id: String,
    val kode: String,
    val nama: String? = null,
    val cpNama: String? = null,
    val cpTelp: String? = null,
    val alamat: String? = null,
    val alamat2: String? = null,
    val kota: String? = null,
    val propinsi: String? = null,
    val kodePos: String? = null,
    val customerType: String? = null,
    val customerTermin: Int? = null,
    val plafon: Double? = null,
    val keterangan: String? = null,
    val tanggalLahir: String? = null,
    val createdAt: Long = 0,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
)

/**
 * Entity columns beyond these eighteen are not read, which is why toEntity accepts the old row to
 * keep them.
 */
fun CustomerEntity.toModel(): CustomerModel = CustomerModel(
    id, kode, nama, cpNama, cpTelp, alamat, alamat2, kota, propinsi, kodePos, customerType, customerTermin,
    plafon, keterangan, tanggalLahir, createdAt, rowVersion, isDeleted,
)

/** Kolom yang tidak ada di model diambil dari [lama] (baris yang sedang diedit) bila ada. */
fun CustomerModel.toEntity(lama: CustomerEntity? = null): CustomerEntity =
    (lama ?: CustomerEntity(id = id, kode = kode)).copy(
        id = id, kode = kode, nama = nama, cpNama = cpNama, cpTelp = cpTelp, alamat = alamat, alamat2 = alamat2,
        kota = kota, propinsi = propinsi, kodePos = kodePos, customerType = customerType,
        customerTermin = customerTermin, plafon = plafon, keterangan = keterangan, tanggalLahir = tanggalLahir,
        createdAt = createdAt, rowVersion = rowVersion, isDeleted = isDeleted, isSynced = 0,
    )
