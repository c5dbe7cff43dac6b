package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** Harga khusus satu barang untuk satu tipe customer (tipe harga). */
@Entity(tableName = "BarangHargaCustomer", indices = [Index("kodeBarang", "customerTypeId")])
data class BarangHargaCustomerEntity(
    @PrimaryKey val id: String,
    val kodeBarang: String,
    val customerTypeId: String,
    val harga: Double = 0.0,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
)
