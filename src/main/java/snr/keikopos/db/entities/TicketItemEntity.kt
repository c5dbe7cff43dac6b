package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** Baris tiket servis: [tipeItem] KOMPONEN (part) atau JASA; [subTotal] = qty × harga. */
@Entity(tableName = "TicketItem", indices = [Index("noTicket")])
data class TicketItemEntity(
    @PrimaryKey val id: String,
    val noTicket: String,
    val urutan: Int = 0,
    val tipeItem: String = "KOMPONEN",
    val kodeBarang: String? = null,
    val varianId: String? = null,
    val unitId: String? = null,
    val noBatch: String? = null,
    val namaItem: String? = null,
    val qty: Double = 1.0,
    val harga: Double = 0.0,
    val subTotal: Double = 0.0,
    val mekanikId: String? = null,
    val timestamp: Long = 0,
    val syncStatus: Int = 0,
    val isDeleted: Int = 0,
    val serverId: String? = null,
    val localUpdatedAt: Long? = null,
    val rowVersion: Long = 0,
    val isSynced: Int = 0,
)
