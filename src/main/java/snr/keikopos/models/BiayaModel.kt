/*
 * Serializable expense-type record with a one-way conversion to BiayaEntity.
 */
package snr.keikopos.models

import kotlinx.serialization.Serializable
import snr.keikopos.db.entities.BiayaEntity

/** Jenis biaya (akun CoA kategori BIAYA). */
@Serializable
data class BiayaModel(
    val id: String = "",
    val kode: String = "",
    val nama: String? = null,
    val rowVersion: Long = 0,
)

/**
 * All four fields map by position; the model has no deletion flag to pass.
 */
fun BiayaModel.toEntity(): BiayaEntity = BiayaEntity(id, kode, nama, rowVersion)
