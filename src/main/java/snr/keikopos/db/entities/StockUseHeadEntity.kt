package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** Satu sesi pencatatan penggunaan stok harian. */
@Entity(tableName = "StockUseHead", indices = [Index("noStkUse")])
data class StockUseHeadEntity(
    @PrimaryKey val id: String,
    val noStkUse: String,
    val tglStkUse: String? = null,
    val keterangan: String? = null,
    val userId: String? = null,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
)
