package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Baris transfer stok: [qty] dalam [satuan]; stok bergeser sebanyak qty × [konversi] satuan dasar.
 * [unitId] memindah satu unit (IMEI/serial), [noBatch] memindah stok batch itu.
 */
@Entity(tableName = "TransferStockDetail", indices = [Index("noTrx"), Index("kodeBarang")])
data class TransferStockDetailEntity(
    @PrimaryKey val id: String,
    val noTrx: String,
    val idx: Int,
    val kodeBarang: String,
    val namaBarang: String? = null,
    val qty: Double = 0.0,
    val satuan: String? = null,
    val konversi: Double = 1.0,
    val hpp: Double = 0.0,
    val varianId: String? = null,
    val unitId: String? = null,
    val noBatch: String? = null,
    val tglExpired: String? = null,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
)
