package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Bahan yang dipakai SPK [noSpk]; [kodeProduk] null = bahan bersama semua produk SPK.
 * [qtyDikirim]/[hargaSerah] terisi saat bahan diserahkan ke rekanan; [unitId] roll/unit fisik bila ada.
 */
@Entity(tableName = "production_material_use", indices = [Index("noSpk")])
data class ProductionMaterialUseEntity(
    @PrimaryKey val id: String,
    val noSpk: String,
    val kodeBahan: String,
    val qty: Double,
    val satuan: String? = null,
    val lokasi: String? = null,
    val tanggal: String? = null,
    val userId: String? = null,
    val idx: Int = 0,
    val varianId: String? = null,
    val kodeProduk: String? = null,
    val qtyDikirim: Double = 0.0,
    val hargaSerah: Double = 0.0,
    val lastUpdate: Long = 0,
    val unitId: String? = null,
    val synced: Int = 0,
    val isDeleted: Int = 0,
    val noBatch: String? = null,
)
