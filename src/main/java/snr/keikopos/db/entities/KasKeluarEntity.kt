package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** Kas keluar: uang tunai keluar ke akun [kodeAkun] (dijurnal debet akun, kredit kas). */
@Entity(tableName = "kas_keluar", indices = [Index("tanggal")])
data class KasKeluarEntity(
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
