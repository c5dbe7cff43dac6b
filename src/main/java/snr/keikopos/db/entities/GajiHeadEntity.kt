package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Daftar gaji satu periode (kepala); [status] dari HitungGaji.Status. */
@Entity(tableName = "gaji_head")
data class GajiHeadEntity(
    @PrimaryKey val noTrx: String,
    val kode: String? = null,
    val periode: String? = null,
    val tanggal: String? = null,
    val totalBruto: Double? = null,
    val totalTunjangan: Double? = null,
    val totalPotongan: Double? = null,
    val totalPph21: Double? = null,
    val totalNeto: Double? = null,
    val totalDibayar: Double? = null,
    val totalHutang: Double? = null,
    val sisa: Double? = null,
    val status: String? = null,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
)
