package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** Lokasi stok (cabang/gudang/outlet); [kode] unik di antara baris yang belum dihapus. */
@Entity(tableName = "lokasi", indices = [Index("kode")])
data class LokasiEntity(
    @PrimaryKey val id: String,
    val kode: String,
    val nama: String? = null,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
)
