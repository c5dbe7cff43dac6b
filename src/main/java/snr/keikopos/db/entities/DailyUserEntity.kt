package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Kas harian satu kasir (Hitung Kas): [modal] awal laci yang di-SET dan [setoran] hasil hitung
 * uang di akhir; satu baris per (tanggal, user), id `yyyyMMdd + userId`.
 */
@Entity(tableName = "daily_user", indices = [Index("tanggal")])
data class DailyUserEntity(
    @PrimaryKey val id: String,
    val tanggal: String,
    val userId: String,
    val modal: Double? = null,
    val setoran: Double? = null,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
)
