package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Garansi satu barang ([kodeBarang]) selama [lamaGaransi] hari dari [tglMulai] sampai [tglSelesai]
 * (yyyy-MM-dd); [status] AKTIF/KLAIM/KADALUARSA; [serviceNoTrx] tiket servis asalnya bila ada.
 */
@Entity(tableName = "Warranty")
data class WarrantyEntity(
    @PrimaryKey val id: String,
    val kodeBarang: String? = null,
    val serviceNoTrx: String? = null,
    val lamaGaransi: Int = 0,
    val tglMulai: String? = null,
    val tglSelesai: String? = null,
    val status: String = "AKTIF",
    val catatan: String? = null,
    val updatedAt: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
    val serverId: String? = null,
    val createdByRef: String? = null,
)
