package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Produk PPOB pascabayar (tagihan) dari daftar harga penyedia: [code] kode produk, [type] jenis tagihan. */
@Entity(tableName = "MopulPricelistPostpaid")
data class MopulPricelistPostpaidEntity(
    @PrimaryKey val id: String,
    val code: String,
    val name: String? = null,
    val type: String? = null,
)
