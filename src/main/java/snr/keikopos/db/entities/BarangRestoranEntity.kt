package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** Gambar menu barang F&B (JPEG) untuk tampilan resto. */
@Entity(tableName = "BarangRestoran", indices = [Index("kodeBarang")])
data class BarangRestoranEntity(
    @PrimaryKey val id: String,
    val kodeBarang: String,
    val blob: ByteArray? = null,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
)
