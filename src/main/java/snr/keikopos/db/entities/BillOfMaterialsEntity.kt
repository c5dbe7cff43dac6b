package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Satu bahan resep (BOM) produk [kodeProduk]: [qty] bahan [kodeBahan] per satu unit produk.
 * [tipeBom] KOMPONEN: produk komposit yang dijual sebagai komponennya (keranjang penjualan).
 */
@Entity(tableName = "bill_of_materials", indices = [Index("kodeProduk")])
data class BillOfMaterialsEntity(
    @PrimaryKey val id: String,
    val kodeProduk: String,
    val kodeBahan: String,
    val qty: Double,
    val satuan: String? = null,
    val lokasi: String? = null,
    val varianId: String? = null,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
    val tipeBom: String = "BAHAN",
)
