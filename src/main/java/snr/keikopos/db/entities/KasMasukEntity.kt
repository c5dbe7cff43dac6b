package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** Kas masuk: uang tunai masuk dari akun [kodeAkun] (dijurnal debet kas, kredit akun). */
@Entity(tableName = "kas_masuk", indices = [Index("tanggal")])
data class KasMasukEntity(
    @PrimaryKey val id: String,
    val noTrx: String,
    val tanggal: String,
    val kodeAkun: String,
    val namaAkun: String = "",
    val jumlah: Double = 0.0,
    val keterangan: String = "",
    val userId: String = "",
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
)
