package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Uang muka (DP) ke supplier. [sisa] = [jumlah] − [sudahDigunakan]; pembelian yang memakainya
 * menaikkan [sudahDigunakan], mencatat nota pemakainya di [refId] dan menandai [lunas] saat sisa habis.
 */
@Entity(tableName = "uang_muka_supplier", indices = [Index("supplierKode")])
data class UangMukaSupplierEntity(
    @PrimaryKey val id: String,
    val supplierKode: String,
    val supplierNama: String? = null,
    val tanggal: String,
    val jumlah: Double,
    val metode: String,
    val noRef: String? = null,
    val keterangan: String? = null,
    val sudahDigunakan: Double = 0.0,
    val sisa: Double = 0.0,
    val noTrx: String? = null,
    val lunas: Boolean = false,
    val refId: String? = null,
    val updatedAt: Long = 0,
    val isSynced: Int = 0,
    val isDeleted: Int = 0,
    val serverId: String? = null,
    val syncedAt: Long? = null,
)
