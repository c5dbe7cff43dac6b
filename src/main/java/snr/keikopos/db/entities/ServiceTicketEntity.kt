package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Tiket servis satu perangkat customer ([deviceId] → DeviceCustomer). [status]: DITERIMA, DIPROSES,
 * SELESAI, DIAMBIL, CANCEL. [noTrx] = nota Jual invoice tiket bila sudah ditagih.
 */
@Entity(tableName = "ServiceTicket", indices = [Index(value = ["noTicket"], unique = true), Index("deviceId")])
data class ServiceTicketEntity(
    @PrimaryKey val id: String,
    val noTicket: String,
    val deviceId: String? = null,
    val status: String = "DITERIMA",
    val estimasiBiaya: Double? = null,
    val estimasiSelesai: String? = null,
    val totalPart: Double = 0.0,
    val totalJasa: Double = 0.0,
    val totalBiaya: Double = 0.0,
    val teknisi: String? = null,
    val catatan: String? = null,
    val tglMasuk: String? = null,
    val tglSelesai: String? = null,
    val mekanikId: String? = null,
    val noTrx: String? = null,
    val timestamp: Long = 0,
    val syncStatus: Int = 0,
    val isDeleted: Int = 0,
    val serverId: String? = null,
    val localUpdatedAt: Long? = null,
    val updatedAt: Long = 0,
    val rowVersion: Long = 0,
    val isSynced: Int = 0,
)
