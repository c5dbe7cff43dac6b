package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Resep dokter (apotek): [noResep] R-yyyyMMdd-0001, status AKTIF/SELESAI/BATAL, [iter] pengulangan
 * ke berapa dari [maxIter].
 */
@Entity(tableName = "ResepHead", indices = [Index(value = ["noResep"], unique = true)])
data class ResepHeadEntity(
    @PrimaryKey val id: String,
    val noResep: String,
    val tglResep: String? = null,
    val namaDokter: String? = null,
    val sipDokter: String? = null,
    val namaPasien: String? = null,
    val umurPasien: String? = null,
    val status: String = "AKTIF",
    val iter: Int = 0,
    val maxIter: Int = 0,
    val createdAt: String? = null,
    val completedAt: String? = null,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
)
