/*
 * Maps supplier master data between the serializable model and the entity, carrying row version
 * and deletion as stored.
 */
package snr.keikopos.models

import kotlinx.serialization.Serializable
import snr.keikopos.db.entities.SupplierEntity

/** Pemasok barang. */
@Serializable
data class SupplierModel(
    val id: String,
    val kode: String,
    val nama: String? = null,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
    val alamat: String? = null,
    val kota: String? = null,
    val telp: String? = null,
    val email: String? = null,
    val contactPerson: String? = null,
    val npwp: String? = null,
    val keterangan: String? = null,
    /** Hutang berjalan ke pemasok ini (sisa nota pembelian); tidak disimpan di tabel Supplier. */
    val saldo: Double? = null,
)

/**
 * saldo stays null after loading, because this mapping does not provide it.
 */
fun SupplierEntity.toModel(): SupplierModel =
    SupplierModel(id, kode, nama, rowVersion, isDeleted, alamat, kota, telp, email, contactPerson, npwp, keterangan)

/**
 * The literal 0 after isDeleted fills an entity slot the model lacks, and saldo is dropped.
 */
fun SupplierModel.toEntity(): SupplierEntity =
    SupplierEntity(id, kode, nama, rowVersion, isDeleted, 0, alamat, kota, telp, email, contactPerson, npwp, keterangan)
