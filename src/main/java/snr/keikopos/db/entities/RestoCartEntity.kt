package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.Index

/** Keranjang order resto yang belum dibayar, per slot order (meja atau take away) [mejaId]. */
@Entity(tableName = "RestoCart", primaryKeys = ["mejaId", "no"], indices = [Index("mejaId")])
data class RestoCartEntity(
    val mejaId: String,
    val no: Int,
    val kodeBarang: String,
    val namaBarang: String,
    val harga: Double,
    val qty: Int,
    val catatan: String = "",
    val sentToKitchen: Int = 0,
)
