package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Satu baris pembayaran hutang ke supplier: [bayar] untuk nota pembelian [beliId] ([noFaktur]),
 * dibayar [tunai] dan/atau [nonTunai] lewat [bank]. Baris-baris satu dokumen berbagi [noTrx].
 * Hutangnya sendiri adalah `sisa` nota pembelian.
 */
@Entity(tableName = "Hutang", indices = [Index("noTrx"), Index("beliId"), Index("supplier")])
data class HutangEntity(
    @PrimaryKey val id: String,
    val noTrx: String,
    val tanggal: String? = null,
    val supplier: String? = null,
    val namaSupplier: String? = null,
    val bayar: Double? = 0.0,
    val tunai: Double? = 0.0,
    val nonTunai: Double? = 0.0,
    val bank: String? = null,
    val keterangan: String? = null,
    val beliId: String? = null,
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
