package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Bilyet giro yang beredar: KELUAR untuk membayar nota pembelian ([refId]). */
@Entity(tableName = "BilyetGiro")
data class BilyetGiroEntity(
    @PrimaryKey val id: String,
    val noSurat: String,
    val tglTerbit: String,
    val jatuhTempo: String,
    val nominal: Double,
    val namaBank: String,
    val status: String,
    val arah: String,
    val jenis: String,
    val refId: String? = null,
    val createdBy: String? = null,
    val createdAt: Long = 0,
    val isSynced: Int = 0,
    val isDeleted: Int = 0,
    val syncedAt: Long? = null,
    val deletedAt: Long? = null,
)
