package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Bilyet giro: [tipe] MASUK (diterima) atau KELUAR (diberikan), [sumber] asal catatannya
 * (MANUAL, PEMBELIAN, …). [status] berjalan BEREDAR → CAIR atau DITOLAK.
 */
@Entity(tableName = "bilyet_giro", indices = [Index("status"), Index("jatuhTempo")])
data class BilyetGiroEntity(
    @PrimaryKey val id: String,
    val noBg: String,
    val tanggal: String,
    val jatuhTempo: String,
    val nominal: Double,
    val bank: String,
    val namaPenulis: String? = null,
    val status: String = "BEREDAR",
    val tipe: String = "MASUK",
    val sumber: String = "MANUAL",
    val noTrx: String? = null,
    val keterangan: String? = null,
    val lastUpdate: Long = 0,
    val isSynced: Int = 0,
    val isDeleted: Int = 0,
    val serverId: String? = null,
)
