package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Level akses beserta daftar izinnya (JSON array string). */
@Entity(tableName = "hak_akses")
data class HakAksesEntity(
    @PrimaryKey val id: String,
    val level: String,
    val permissions: String?,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
)

/** Benar bila [key] tercantum di daftar izin level ini. */
fun HakAksesEntity.hasPermission(key: String): Boolean =
    permissions.orEmpty().removePrefix("[").removeSuffix("]")
        .split(',')
        .any { it.trim().trim('"') == key }
