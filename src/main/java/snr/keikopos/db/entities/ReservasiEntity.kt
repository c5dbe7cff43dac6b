package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Reservasi meja restoran; [status] DIPROSES → DIKONFIRMASI → CHECK_IN → SELESAI, atau BATAL. */
@Entity(tableName = "Reservasi")
data class ReservasiEntity(
    @PrimaryKey val id: String,
    val nama: String,
    val telp: String? = null,
    val tanggal: String,
    val jam: String,
    val jumlahOrang: Int = 1,
    val noMeja: String = "",
    val status: String = "DIPROSES",
    val catatan: String? = null,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
)
