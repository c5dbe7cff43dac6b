package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Akun kasir/operator lokal milik tenant. */
@Entity(tableName = "users")
data class UserEntity(
    @PrimaryKey val id: String,
    val userId: String,
    val userName: String,
    val password: String,
    val level: String,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
)
