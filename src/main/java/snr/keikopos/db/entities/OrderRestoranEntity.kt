package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Order resto yang menyertai nota penjualan [noTrx]: tipe order, nomor meja dan pelayan;
 * [status] DITERIMA saat dibayar.
 */
@Entity(tableName = "OrderRestoran", indices = [Index("noTrx")])
data class OrderRestoranEntity(
    @PrimaryKey val id: String,
    val noTrx: String,
    val tipeOrder: String,
    val noMeja: String? = null,
    val namaPelayan: String? = null,
    val namaCustomer: String? = null,
    val status: String,
    val tanggalOrder: String,
    val tanggalSelesai: String? = null,
    val createdAt: Long = 0,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
)
