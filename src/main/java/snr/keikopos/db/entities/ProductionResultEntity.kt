package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** Hasil produksi yang diterima untuk SPK [noSpk]: [qty] jadi dan [qtyGagal] gagal. */
@Entity(tableName = "production_result", indices = [Index("noSpk")])
data class ProductionResultEntity(
    @PrimaryKey val id: String,
    val noSpk: String,
    val kodeProduk: String,
    val qty: Double,
    val qtyGagal: Double = 0.0,
    val feeRekanan: Double = 0.0,
    val tanggal: String? = null,
    val isDeleted: Int = 0,
    /** Titip: harga per pcs yang disepakati dengan rekanan. */
    val hargaKesepakatan: Double = 0.0,
    /** Titip: nilai serah bahan yang terpakai tahap ini. */
    val nilaiSerah: Double = 0.0,
    val hppKain: Double = 0.0,
    /** HPP per pcs hasil tahap ini. */
    val hpp: Double = 0.0,
    val rowVersion: Long = 0,
)
