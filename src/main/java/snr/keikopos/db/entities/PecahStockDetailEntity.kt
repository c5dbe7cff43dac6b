package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** Baris pecah stok: [jenis] SUMBER (stok berkurang) atau HASIL (stok bertambah, HPP alokasi). */
@Entity(tableName = "PecahStockDetail", indices = [Index("noTrx"), Index("kodeBarang")])
data class PecahStockDetailEntity(
    @PrimaryKey val id: String,
    val noTrx: String,
    val urutan: Int,
    val jenis: String,
    val tanggal: String? = null,
    val kodeBarang: String? = null,
    val namaBarang: String? = null,
    val hpp: Double? = null,
    val qty: Double? = null,
    val satuan: String? = null,
    val subTotal: Double? = null,
    val lokasi: String? = null,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
)
