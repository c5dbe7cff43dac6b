package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** Meja restoran; [nomor] unik di antara meja yang belum dihapus, [status] KOSONG/TERISI. */
@Entity(tableName = "Meja", indices = [Index("nomor")])
data class MejaEntity(
    @PrimaryKey val id: String,
    val nomor: String,
    val nama: String,
    val kapasitas: Int = 4,
    val lokasi: String = "INDOOR",
    val status: String = "KOSONG",
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
)
