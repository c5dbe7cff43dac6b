package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** Satu butir checklist pemeriksaan tiket servis: [komponen] dan [hasil] (NORMAL/RUSAK/...). */
@Entity(tableName = "DiagnostikChecklist", indices = [Index("noTicket")])
data class DiagnostikChecklistEntity(
    @PrimaryKey val id: String,
    val noTicket: String,
    val urutan: Int = 0,
    val komponen: String,
    val hasil: String = "NORMAL",
    val catatan: String? = null,
    val updatedAt: Long = 0,
    val isDeleted: Int = 0,
    val syncStatus: Int = 0,
    val serverId: String? = null,
    val localUpdatedAt: Long? = null,
    val rowVersion: Long = 0,
    val isSynced: Int = 0,
)
