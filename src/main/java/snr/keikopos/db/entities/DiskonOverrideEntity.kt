package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Penurunan harga/diskon di luar aturan harga pada satu baris nota: [selisih] nilai yang hilang
 * dibanding harga semestinya, dengan [alasan] dari kasir.
 */
@Entity(tableName = "DiskonOverride", indices = [Index("noTrx"), Index("createdAt")])
data class DiskonOverrideEntity(
    @PrimaryKey val id: String,
    val noTrx: String,
    val kodeBarang: String,
    val namaBarang: String? = null,
    val alasan: String? = null,
    val selisih: Double = 0.0,
    val createdAt: String,
)
