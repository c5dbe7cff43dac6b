package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** Jaminan [jumlah] yang diterima dari rekanan untuk SPK [noSpk], masuk ke akun [kodeAkunKas]. */
@Entity(tableName = "production_jaminan", indices = [Index("noSpk")])
data class ProductionJaminanEntity(
    @PrimaryKey val id: String,
    val noSpk: String,
    val tgl: String,
    val jumlah: Double,
    val kodeAkunKas: String = "",
    val metodeBayar: String = "KAS",
    val noRef: String? = null,
    val keterangan: String? = null,
    val userId: String? = null,
    val createdAt: Long = 0,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
)
