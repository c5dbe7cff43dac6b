package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Jasa ekspedisi yang ongkirnya menumpang di nota pembelian (biaya perolehan). */
@Entity(tableName = "Expedisi")
data class ExpedisiEntity(
    @PrimaryKey val id: String,
    val nama: String,
    val alamat: String? = null,
    val telepon: String? = null,
    val npwp: String? = null,
    val bank: String? = null,
    val noRekening: String? = null,
    val namaRekening: String? = null,
    val keterangan: String? = null,
    val updatedAt: Long = 0,
    val isSynced: Int = 0,
    val isDeleted: Int = 0,
    val serverId: String? = null,
    val deletedAt: Long? = null,
)
