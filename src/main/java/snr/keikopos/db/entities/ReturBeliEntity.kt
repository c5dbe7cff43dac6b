package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** Baris retur pembelian: [qty] satuan dasar, [harga] per satuan dasar, [subHarga] = harga × qty. */
@Entity(tableName = "ReturBeli", indices = [Index("noTrx"), Index("kodeBarang")])
data class ReturBeliEntity(
    @PrimaryKey val id: String,
    val noTrx: String,
    val noUrut: Int = 0,
    val kodeBarang: String? = null,
    val namaBarang: String? = null,
    val qty: Double? = 0.0,
    val satuan: String? = null,
    val satuan2: String? = null,
    val konversi: Double? = 1.0,
    val harga: Double? = 0.0,
    val subHarga: Double? = 0.0,
    val hpp: Double? = 0.0,
    val subHpp: Double? = 0.0,
    val bkp: Int? = 1,
    val lokasi: String? = null,
    val varianId: String? = null,
    val unitId: String? = null,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
)
