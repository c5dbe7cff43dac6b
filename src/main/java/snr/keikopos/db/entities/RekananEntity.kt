package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Rekanan (partner) produksi: penjahit, pencelup, dsb.; [jenisProses] pekerjaan yang dikerjakan. */
@Entity(tableName = "rekanan")
data class RekananEntity(
    @PrimaryKey val id: String,
    val nama: String,
    val alamat: String? = null,
    val telepon: String? = null,
    val jenisProses: String? = null,
    val createdAt: Long = 0,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
)
