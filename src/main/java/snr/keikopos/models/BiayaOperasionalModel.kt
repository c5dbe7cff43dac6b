/*
 * Serializable operating-expense transaction, converted in both directions against
 * BiayaOperasionalEntity field for field in the same order.
 */
package snr.keikopos.models

import kotlinx.serialization.Serializable
import snr.keikopos.db.entities.BiayaOperasionalEntity

/**
 * One expense entry; the text fields are non-null with defaults, and only bank is nullable.
 */
@Serializable
data class BiayaOperasionalModel(
    val id: String,
    val noTrx: String = "",
    val tanggal: String = "",
    val kodeBiaya: String = "",
    val namaBiaya: String = "",
    val jumlah: Double = 0.0,
    val tunai: Double = 0.0,
    val nonTunai: Double = 0.0,
    val bank: String? = null,
    val keterangan: String = "",
    val userId: String = "",
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
)

/**
 * Passes the thirteen fields by position with no extra trailing argument.
 */
fun BiayaOperasionalModel.toEntity() =
    BiayaOperasionalEntity(id, noTrx, tanggal, kodeBiaya, namaBiaya, jumlah, tunai, nonTunai, bank, keterangan, userId, rowVersion, isDeleted)
/**
 * Reads the same thirteen fields back by name.
 */
fun BiayaOperasionalEntity.toModel() =
    BiayaOperasionalModel(id, noTrx, tanggal, kodeBiaya, namaBiaya, jumlah, tunai, nonTunai, bank, keterangan, userId, rowVersion, isDeleted)
