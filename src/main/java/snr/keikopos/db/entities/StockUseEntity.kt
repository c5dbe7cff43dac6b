package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** Baris penggunaan stok: [qtyUse] barang [kodeStock] terpakai di [lokasi]. */
@Entity(tableName = "StockUse", indices = [Index("noStkUse"), Index("kodeStock", "lokasi")])
data class StockUseEntity(
    @PrimaryKey val id: String,
    val noStkUse: String,
    val idxStkUse: Int,
    val tglStkUse: String? = null,
    val kodeStock: String,
    val lokasi: String,
    val qtyUse: Double = 0.0,
    val harga: Double = 0.0,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
)
