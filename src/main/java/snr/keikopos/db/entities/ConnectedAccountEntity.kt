package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Pemetaan fungsi sistem (mis. "KAS", "PENJUALAN", "STOCK_WIP") ke akun CoA yang dipakai jurnal
 * otomatis. [id] lazimnya "CA_" + [functionCode].
 */
@Entity(tableName = "connected_account", indices = [Index("functionCode")])
data class ConnectedAccountEntity(
    @PrimaryKey val id: String,
    val functionCode: String,
    val kodeAkun: String,
    val namaAkun: String,
    val keterangan: String = "",
)
