/*
 * Serializable cash-out entry, converted both ways against KasKeluarEntity using the same ten
 * fields in the same order.
 */
package snr.keikopos.models

import kotlinx.serialization.Serializable
import snr.keikopos.db.entities.KasKeluarEntity

/**
 * One cash-out entry against account kodeAkun; all text fields are non-null.
 */
@Serializable
data class KasKeluarModel(
    val id: String,
    val noTrx: String = "",
    val tanggal: String = "",
    val kodeAkun: String = "",
    val namaAkun: String = "",
    val jumlah: Double = 0.0,
    val keterangan: String = "",
    val userId: String = "",
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
)

/**
 * No extra column is added on the way to the entity.
 */
fun KasKeluarModel.toEntity() = KasKeluarEntity(id, noTrx, tanggal, kodeAkun, namaAkun, jumlah, keterangan, userId, rowVersion, isDeleted)
/**
 * Reads the ten fields back by name.
 */
fun KasKeluarEntity.toModel() = KasKeluarModel(id, noTrx, tanggal, kodeAkun, namaAkun, jumlah, keterangan, userId, rowVersion, isDeleted)
