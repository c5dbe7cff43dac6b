package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** Varian barang (mis. ukuran/warna) dengan stok dan harga sendiri; stok induk = jumlah varian. */
@Entity(tableName = "BarangVarian", indices = [Index("kodeBarang")])
data class BarangVarianEntity(
    @PrimaryKey val id: String,
    val kodeBarang: String,
    val atribut1: String? = null,
    val nilai1: String? = null,
    val atribut2: String? = null,
    val nilai2: String? = null,
    val barcode: String? = null,
    val hpp: Double? = null,
    val harga: Double? = null,
    val stok: Double = 0.0,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
)
