package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** Data farmasi satu barang (tipe usaha APOTEK); [het] = Harga Eceran Tertinggi. */
@Entity(tableName = "BarangFarmasi", indices = [Index("kodeBarang")])
data class BarangFarmasiEntity(
    @PrimaryKey val id: String,
    val kodeBarang: String,
    val kategoriObat: String? = null,
    val bentukSediaan: String? = null,
    val indikasi: String? = null,
    val komposisi: String? = null,
    val dosis: String? = null,
    val aturanPakai: String? = null,
    val noRegBpom: String? = null,
    val het: Double? = null,
    val kemasan: String? = null,
    val createdAt: Long = 0,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
)
