/*
 * Maps production partner records both ways between the stored entity and the master-screen model.
 */
package snr.keikopos.models

import snr.keikopos.db.entities.RekananEntity

/** Rekanan produksi untuk layar master. */
data class RekananModel(
    val id: String = "",
    val nama: String = "",
    val alamat: String? = null,
    val telepon: String? = null,
    val jenisProses: String? = null,
    val createdAt: Long = 0,
    val rowVersion: Long = 0,
)

/**
 * Passes arguments by position, so it depends on the model's parameter order; the reverse mapping
 * below uses named arguments instead.
 */
fun RekananEntity.toModel() = RekananModel(id, nama, alamat, telepon, jenisProses, createdAt, rowVersion)

fun RekananModel.toEntity() = RekananEntity(
    id = id, nama = nama, alamat = alamat, telepon = telepon, jenisProses = jenisProses,
    createdAt = createdAt, rowVersion = rowVersion,
)
