package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** Kepala dokumen pecah stok: satu barang sumber dipecah jadi beberapa barang hasil di [lokasi]. */
@Entity(tableName = "PecahStockHead", indices = [Index("noTrx"), Index("tanggal")])
data class PecahStockHeadEntity(
    @PrimaryKey val id: String,
    val noTrx: String,
    val tanggal: String? = null,
    val lokasi: String? = null,
    val totalNilai: Double? = null,
    val totalItem: Int? = null,
    val keterangan: String? = null,
    val userId: String? = null,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
)
