package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Satu pembelian PPOB/prabayar ke penyedia: [refId] nomor referensi yang dikirim, [customerId]
 * nomor tujuan, [status] jawaban penyedia (0 proses, 1 sukses, 2 gagal), [sn] nomor seri/token.
 */
@Entity(tableName = "MopulPrepaid", indices = [Index("noTrx")])
data class MopulPrepaidEntity(
    @PrimaryKey val refId: String,
    val noTrx: String,
    val tanggal: String,
    val customerId: String,
    val productCode: String,
    val productName: String? = null,
    val hargaModal: Double = 0.0,
    val hargaJual: Double = 0.0,
    val status: String? = null,
    val rc: String? = null,
    val sn: String? = null,
    val message: String? = null,
    val trId: String? = null,
    val userId: String? = null,
    val rowVersion: Long = 0,
    val isSynced: Int = 0,
)
