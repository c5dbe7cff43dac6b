package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** Kepala dokumen transfer stok: barang dipindah dari [lokasiAsal] ke [lokasiTujuan]. */
@Entity(tableName = "TransferStockHead", indices = [Index("noTrx"), Index("tanggal")])
data class TransferStockHeadEntity(
    @PrimaryKey val id: String,
    val noTrx: String,
    val tanggal: String? = null,
    val lokasiAsal: String,
    val lokasiTujuan: String,
    val totalItem: Int = 0,
    val totalQty: Double = 0.0,
    val keterangan: String? = null,
    val userId: String? = null,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
)
