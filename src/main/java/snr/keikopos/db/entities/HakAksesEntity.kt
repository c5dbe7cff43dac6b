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
fun snr.keikopos.models.HakAksesModel.hasPermission(key: String): Boolean =
    HakAksesEntity(id, level, permissions).hasPermission(key)

/** Benar bila level user ini punya izin [key]. */
fun UserEntity.hasPermission(key: String): Boolean =
    kotlinx.coroutines.runBlocking { snr.keikopos.db.DatabaseHelper.database.hakAksesDao().getByLevel(level) }?.hasPermission(key) == true

/** Benar bila [key] tercantum di daftar izin level ini. */
fun HakAksesEntity.hasPermission(key: String): Boolean =
    permissions.orEmpty().removePrefix("[").removeSuffix("]")
        .split(',')
        .any { it.trim().trim('"') == key }
