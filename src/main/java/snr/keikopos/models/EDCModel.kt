/*
 * Serializable EDC or bank-account record with a one-way conversion to EDCEntity.
 */
package snr.keikopos.models

import kotlinx.serialization.Serializable
import snr.keikopos.db.entities.EDCEntity

/** Mesin EDC / rekening bank penerima kartu. */
@Serializable
data class EDCModel(
    val id: String = "",
    val noAccount: String = "",
    val bank: String? = null,
    val rowVersion: Long = 0,
)

/**
 * The four fields map by position with nothing added.
 */
fun EDCModel.toEntity(): EDCEntity = EDCEntity(id, noAccount, bank, rowVersion)
