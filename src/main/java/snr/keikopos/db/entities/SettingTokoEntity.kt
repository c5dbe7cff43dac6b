package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Setelan toko yang ikut sinkron antar terminal: [kode] → [nilai] (teks). */
@Entity(tableName = "SettingToko")
data class SettingTokoEntity(
    @PrimaryKey val kode: String,
    val cabangKode: String,
    val nilai: String,
    val keterangan: String? = null,
    val updatedOleh: String? = null,
    val updatedAt: Long = 0,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
)
