package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Perangkat/kendaraan milik customer ([customerKode]) untuk servis; [serialNumber] unik di antara
 * baris yang belum dihapus. Kolom kendaraan: [noPolisi], [noRangka], [noMesin], [kmTerakhir].
 */
@Entity(tableName = "DeviceCustomer", indices = [Index("serialNumber"), Index("customerKode")])
data class DeviceCustomerEntity(
    @PrimaryKey val id: String,
    val customerKode: String,
    val tipeDevice: String? = null,
    val merek: String? = null,
    val model: String? = null,
    val serialNumber: String? = null,
    val kondisiMasuk: String? = null,
    val keluhan: String? = null,
    val kelengkapan: String? = null,
    val catatan: String? = null,
    val noPolisi: String? = null,
    val noRangka: String? = null,
    val noMesin: String? = null,
    val kmTerakhir: Double? = null,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
    val isDirty: Int = 0,
)
