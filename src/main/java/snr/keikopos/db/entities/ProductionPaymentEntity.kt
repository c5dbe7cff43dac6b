package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Pembayaran jasa ke rekanan untuk SPK [noSpk]: [jumlah] bruto, [pph23] potongan PPh, dibayar dari
 * akun [kodeAkun]. [jenis] DP (sebelum hasil diterima) atau CICILAN.
 */
@Entity(tableName = "production_payment", indices = [Index("noSpk")])
data class ProductionPaymentEntity(
    @PrimaryKey val id: String,
    val noSpk: String,
    val tanggal: String,
    val jumlah: Double,
    val kodeAkun: String = "",
    val metodeBayar: String = "NON_TUNAI",
    val noRef: String? = null,
    val keterangan: String? = null,
    val pph23: Double = 0.0,
    val pphRate: Double = 0.0,
    val jenis: String = "CICILAN",
    val userId: String? = null,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
)
