package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Biaya operasional: [jumlah] dibebankan ke akun biaya [kodeBiaya], dibayar [tunai] dari kas dan
 * [nonTunai] dari akun bank [bank] ("kode - nama").
 */
@Entity(tableName = "biaya_operasional", indices = [Index("tanggal")])
data class BiayaOperasionalEntity(
    @PrimaryKey val id: String,
    val noTrx: String,
    val tanggal: String,
    val kodeBiaya: String,
    val namaBiaya: String = "",
    val jumlah: Double = 0.0,
    val tunai: Double = 0.0,
    val nonTunai: Double = 0.0,
    val bank: String? = null,
    val keterangan: String = "",
    val userId: String = "",
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
)
