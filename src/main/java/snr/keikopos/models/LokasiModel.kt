/*
 * Serializable stock location, converted both ways against LokasiEntity.
 */
package snr.keikopos.models

import kotlinx.serialization.Serializable
import snr.keikopos.db.entities.LokasiEntity

/** Lokasi stok. */
@Serializable
data class LokasiModel(
    val id: String,
    val kode: String,
    val nama: String? = null,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
)

/**
 * The sixth argument has no model field and is always 0.
 */
fun LokasiModel.toEntity(): LokasiEntity = LokasiEntity(id, kode, nama, rowVersion, isDeleted, 0)

/**
 * That sixth column is not read back.
 */
fun LokasiEntity.toModel(): LokasiModel = LokasiModel(id, kode, nama, rowVersion, isDeleted)
