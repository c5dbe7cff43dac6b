/*
 * Serializable barang category, converted both ways against JenisEntity.
 */
package snr.keikopos.models

import kotlinx.serialization.Serializable
import snr.keikopos.db.entities.JenisEntity

/** Jenis (kategori) barang. */
@Serializable
data class JenisModel(
    val id: String,
    val kode: String,
    val nama: String? = null,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
)

/**
 * The sixth argument has no model field and is always 0.
 */
fun JenisModel.toEntity(): JenisEntity = JenisEntity(id, kode, nama, rowVersion, isDeleted, 0)

/**
 * That sixth column is not read back.
 */
fun JenisEntity.toModel(): JenisModel = JenisModel(id, kode, nama, rowVersion, isDeleted)
