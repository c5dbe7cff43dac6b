package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** Biaya overhead SPK [noSpk], dibayar dari akun [kodeAkunBayar] (kosong = akun KAS) pada [tanggal] oleh [userId]. */
@Entity(tableName = "production_overhead_cost", indices = [Index("noSpk")])
data class ProductionOverheadCostEntity(
    @PrimaryKey val id: String,
    val noSpk: String,
    val nama: String,
    val biaya: Double,
    val kodeAkunBayar: String = "",
    val metodeBayar: String = "KAS",
    val isDeleted: Int = 0,
    val tanggal: String? = null,
    val userId: String? = null,
)
