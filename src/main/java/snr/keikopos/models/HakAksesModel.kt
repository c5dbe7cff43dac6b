/*
 * Serializable access level, converted both ways against HakAksesEntity with positional arguments.
 */
package snr.keikopos.models

import kotlinx.serialization.Serializable
import snr.keikopos.db.entities.HakAksesEntity

/** Level akses dengan daftar izinnya (JSON array string). */
@Serializable
data class HakAksesModel(
    val id: String,
    val level: String,
    val permissions: String? = null,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
)

/**
 * The trailing argument is always 1 here, whereas sibling models such as JenisModel pass 0.
 */
fun HakAksesModel.toEntity(): HakAksesEntity =
    HakAksesEntity(id, level, permissions, rowVersion, isDeleted, 1)

/**
 * The entity's trailing column is not read.
 */
fun HakAksesEntity.toModel(): HakAksesModel =
    HakAksesModel(id, level, permissions, rowVersion, isDeleted)
