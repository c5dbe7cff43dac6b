package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Kepala jurnal. [tanggal] "yyyy-MM-dd HH:mm:ss"; [tipe] jenis jurnal ("Manual", "Setor Pajak",
 * ...); [referensi]/[referensiId] sumbernya (mis. "Manual" atau "SetorPajak"). [isAuto] 1 untuk
 * jurnal yang dibuat proses otomatis (tidak boleh diedit/dihapus manual), [isVoid] 1 untuk jurnal
 * otomatis yang dibatalkan. Hapus bersifat lunak ([isDeleted] = 1) sehingga bisa dipulihkan.
 */
@Entity(tableName = "jurnal_head", indices = [Index("tanggal"), Index("referensiId")])
data class JurnalHeadEntity(
    @PrimaryKey val id: String,
    val noTrx: String,
    val tanggal: String,
    val tipe: String = "",
    val totalDebet: Double = 0.0,
    val keterangan: String = "",
    val referensi: String = "",
    val referensiId: String = "",
    val isAuto: Int = 0,
    val isVoid: Int = 0,
    val userId: String = "",
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
)
