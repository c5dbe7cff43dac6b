package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Satu baris penerimaan piutang dari customer: [bayar] untuk nota penjualan [jualId] ([noFaktur]),
 * diterima [tunai] dan/atau [nonTunai] lewat [bank]. Baris-baris satu dokumen berbagi [noTrx].
 * Piutangnya sendiri adalah `sisa` nota penjualan.
 */
@Entity(tableName = "Piutang", indices = [Index("noTrx"), Index("jualId"), Index("customer")])
data class PiutangEntity(
    @PrimaryKey val id: String,
    val noTrx: String,
    val tanggal: String? = null,
    val customer: String? = null,
    val namaCustomer: String? = null,
    val bayar: Double? = 0.0,
    val tunai: Double? = 0.0,
    val nonTunai: Double? = 0.0,
    val bank: String? = null,
    val keterangan: String? = null,
    val jualId: String? = null,
    val userId: String? = null,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
    val noFaktur: String? = null,
    val deletedAt: Long? = null,
    val metodeBayar: String? = null,
    val noBG: String? = null,
    val tglBG: String? = null,
    val jatuhTempoBG: String? = null,
    val bankBG: String? = null,
)
