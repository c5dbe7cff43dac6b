package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Baris nota penjualan. [qty] dalam satuan dasar, [harga] per satuan dasar; [satuan] dan
 * [konversi] satuan yang dipilih kasir; [lokasi] lokasi stok yang dikurangi.
 */
@Entity(tableName = "JualDetail", indices = [Index("noTrx"), Index("kodeBarang")])
data class JualDetailEntity(
    @PrimaryKey val id: String,
    val noTrx: String,
    val waktu: String? = null,
    val no: Int = 0,
    val jenis: String? = null,
    val kodeBarang: String? = null,
    val namaBarang: String? = null,
    val hpp: Double? = null,
    val harga: Double? = null,
    val discount: Double? = null,
    val qty: Double? = null,
    val satuan: String? = null,
    val subHpp: Double? = null,
    val subTotal: Double? = null,
    val subDiscount: Double? = null,
    val bkp: Int = 1,
    val pointEnabled: Int? = 1,
    val baseSatuan: String? = null,
    val konversi: Double? = 1.0,
    val lokasi: String? = null,
    val varianId: String? = null,
    val unitId: String? = null,
    val noBatch: String? = null,
    val tglExpired: String? = null,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
)
