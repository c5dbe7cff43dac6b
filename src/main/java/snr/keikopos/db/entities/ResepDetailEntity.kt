package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** Satu obat resep dengan aturan pakainya (signatura) untuk etiket. */
@Entity(tableName = "ResepDetail", indices = [Index("noResep")])
data class ResepDetailEntity(
    @PrimaryKey val id: String,
    val noResep: String,
    val urutan: Int = 0,
    val kodeBarang: String = "",
    val namaBarang: String? = null,
    val qty: Double = 0.0,
    val qtyDilayani: Double = 0.0,
    val satuan: String? = null,
    val frekuensi: String? = null,
    val dosisPerMinum: String? = null,
    val waktuMinum: String? = null,
    val keteranganMinum: String? = null,
    val noBatch: String? = null,
    val tglExpired: String? = null,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
)
