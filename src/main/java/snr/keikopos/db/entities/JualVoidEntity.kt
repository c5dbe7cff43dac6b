package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Jejak audit kasir: baris keranjang yang dihapus (REMOVE), harga/diskon yang diubah (EDIT) dan
 * nota yang dibatalkan (VOID), dengan operator, penyetuju dan keterangannya.
 */
@Entity(tableName = "JualVoid")
data class JualVoidEntity(
    @PrimaryKey val id: String,
    val type: String,
    val noBukti: String,
    val kodeBarang: String? = null,
    val namaBarang: String? = null,
    val qty: Int = 0,
    val hargaJual: Double = 0.0,
    val customer: String? = null,
    val operatorId: String = "",
    val approverId: String = "",
    val keterangan: String? = null,
    val createdAt: String? = null,
    val rowVersion: Long = 0,
    val isSynced: Int = 0,
)
