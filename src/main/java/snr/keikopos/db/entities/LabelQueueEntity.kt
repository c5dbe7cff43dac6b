package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Satu baris antrian cetak label harga di perangkat ini (tidak disinkron): barang, harga yang
 * dicetak dan jumlah label. [sudahCetak] 1 setelah antrian dicetak.
 */
@Entity(tableName = "label_queue", indices = [Index("kodeBarang")])
data class LabelQueueEntity(
    @PrimaryKey val id: String,
    val kodeBarang: String,
    val namaBarang: String,
    val harga: Double = 0.0,
    val qty: Int = 1,
    val sudahCetak: Int = 0,
    val createdAt: Long = 0,
)
