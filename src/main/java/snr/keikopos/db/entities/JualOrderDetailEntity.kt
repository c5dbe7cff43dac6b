package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** Baris sales order; [qty] dalam satuan dasar, [harga] per satuan dasar; varian/unit baris ikut ke nota. */
@Entity(tableName = "JualOrderDetail", indices = [Index("noOrder")])
data class JualOrderDetailEntity(
    @PrimaryKey val id: String,
    val noOrder: String,
    val no: Int = 0,
    val kodeBarang: String? = null,
    val namaBarang: String? = null,
    val harga: Double? = null,
    val qty: Double? = null,
    val satuan: String? = null,
    val konversi: Double? = 1.0,
    val subTotal: Double? = null,
    val lokasi: String? = null,
    val varianId: String? = null,
    val unitId: String? = null,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
)
