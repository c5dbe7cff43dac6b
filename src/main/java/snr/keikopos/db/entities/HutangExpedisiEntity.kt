package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Pembayaran hutang ongkir ke expedisi [expedisiId]; hutangnya adalah biaya perolehan nota pembelian
 * bertipe HUTANG_EXPEDISI. [noTrx] nota pembelian yang dialokasi (boleh kosong), [pph23] potongannya.
 */
@Entity(tableName = "HutangExpedisi", indices = [Index("expedisiId")])
data class HutangExpedisiEntity(
    @PrimaryKey val id: String,
    val expedisiId: String,
    val tanggal: String,
    val jumlah: Double,
    val metodeBayar: String? = null,
    val noReferensi: String? = null,
    val keterangan: String? = null,
    val noTrx: String? = null,
    val pph23: Double = 0.0,
    val rowVersion: Long = 0,
    val isSynced: Int = 0,
    val isDeleted: Int = 0,
)
