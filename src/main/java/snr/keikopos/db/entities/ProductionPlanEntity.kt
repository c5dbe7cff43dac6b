package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** Rencana produk satu SPK: [qtyRencana] unit [kodeProduk]. */
@Entity(tableName = "production_plan", indices = [Index("noSpk")])
data class ProductionPlanEntity(
    @PrimaryKey val id: String,
    val noSpk: String,
    val kodeProduk: String,
    val qtyRencana: Double,
    val varianId: String? = null,
    val isDeleted: Int = 0,
)
