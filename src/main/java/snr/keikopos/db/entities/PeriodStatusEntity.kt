package snr.keikopos.db.entities

import androidx.room.Entity

/** Status tutup buku satu periode bulanan; [isClosed] 1 = terkunci, jurnal bertanggal di dalamnya ditolak. */
@Entity(tableName = "period_status", primaryKeys = ["tahun", "bulan"])
data class PeriodStatusEntity(
    val bulan: Int,
    val tahun: Int,
    val isClosed: Int = 0,
    val closedAt: Long = 0,
    val closedBy: String = "",
    val rowVersion: Long = 0,
    val isSynced: Int = 0,
)
