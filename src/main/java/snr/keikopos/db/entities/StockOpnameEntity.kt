package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Stock opname satu barang di satu lokasi: stok tercatat [sebelum], hasil hitung [sekarang],
 * [selisih] = sekarang − sebelum (yang menggeser stok) dan nilainya [total] = selisih × [hpp].
 */
@Entity(tableName = "StockOpname", indices = [Index("noTrx"), Index("kodeBarang", "lokasi"), Index("tanggal")])
data class StockOpnameEntity(
    @PrimaryKey val id: String,
    val noTrx: String,
    val tanggal: String? = null,
    val kodeBarang: String? = null,
    val namaBarang: String? = null,
    val lokasi: String? = null,
    val sebelum: Double? = null,
    val sekarang: Double? = null,
    val selisih: Double? = null,
    val hpp: Double? = null,
    val total: Double? = null,
    val keterangan: String? = null,
    val varianId: String? = null,
    val unitId: String? = null,
    val noBatch: String? = null,
    val userId: String? = null,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
)
