package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Harga per satuan lain dari satu barang (mis. BOX isi 12): [qty] unit dasar per satuan ini,
 * [harga] harga satuan ini, [hargaGab] harga grosir/gabungan.
 */
@Entity(tableName = "BarangMultiPrice", indices = [Index("kode")])
data class BarangMultiPriceEntity(
    @PrimaryKey val id: String,
    val satuan: String,
    val kode: String,
    val qty: Double = 1.0,
    val harga: Double? = null,
    val hargaGab: Double? = null,
    val barcode: String? = null,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
)
