package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** Stok per batch produksi (apotek): satu baris aktif per (kodeBarang, noBatch, lokasi). */
@Entity(tableName = "BatchStock", indices = [Index("kodeBarang", "noBatch", "lokasi")])
data class BatchStockEntity(
    @PrimaryKey val id: String,
    val kodeBarang: String,
    val noBatch: String,
    val lokasi: String,
    /** Tanggal kedaluwarsa yyyy-MM-dd; null bila tidak diisi. */
    val tglExpired: String? = null,
    val stok: Double = 0.0,
    val hpp: Double = 0.0,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
)
