package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Jenis biaya; [kode] kode akunnya di header CoA kategori BIAYA. */
@Entity(tableName = "biaya")
data class BiayaEntity(
    @PrimaryKey val id: String,
    val kode: String,
    val nama: String? = null,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
)
