package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Kepala sales order (pesanan pelanggan). [status] OPEN sampai diambil jadi nota penjualan
 * ([noTrx]), lalu CLOSED.
 */
@Entity(tableName = "JualOrderHead", indices = [Index("noOrder")])
data class JualOrderHeadEntity(
    @PrimaryKey val id: String,
    val noOrder: String,
    val tanggal: String,
    val tglKirim: String? = null,
    val customer: String? = null,
    val namaCustomer: String? = null,
    val salesman: String? = null,
    val lokasi: String? = null,
    val catatan: String? = null,
    val subTotal: Double = 0.0,
    val discount: Double = 0.0,
    val ppn: Double = 0.0,
    val total: Double = 0.0,
    val dp: Double = 0.0,
    val bayar: Double = 0.0,
    val status: String = "OPEN",
    val noTrx: String? = null,
    val userId: String? = null,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
)
