package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Mekanik/teknisi bengkel dengan tarif per jam; [status] AKTIF/NON_AKTIF. */
@Entity(tableName = "Mekanik")
data class MekanikEntity(
    @PrimaryKey val id: String,
    val userId: String? = null,
    val nama: String,
    val spesialisasi: String? = null,
    val tarifPerJam: Double = 0.0,
    val status: String = "AKTIF",
    val updatedAt: Long = 0,
    val isDeleted: Int = 0,
    val isDirty: Int = 0,
    val serverId: String? = null,
    val lastSyncError: String? = null,
)
