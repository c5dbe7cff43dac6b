package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** Baris jurnal: satu akun dengan [debet] atau [kredit]; [urutan] mulai 1 di dalam [headId]. */
@Entity(tableName = "jurnal_detail", indices = [Index("headId"), Index("kodeAkun")])
data class JurnalDetailEntity(
    @PrimaryKey val id: String,
    val headId: String,
    val urutan: Int = 0,
    val kodeAkun: String,
    val namaAkun: String = "",
    val debet: Double = 0.0,
    val kredit: Double = 0.0,
    val keterangan: String = "",
    val rowVersion: Long = 0,
    val isSynced: Int = 0,
    val isDeleted: Int = 0,
)
