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
)

fun SupplierEntity.toModel(): SupplierModel = SupplierModel(id, kode, nama, rowVersion, isDeleted)
