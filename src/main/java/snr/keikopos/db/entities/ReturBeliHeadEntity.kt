package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Kepala retur pembelian. [totalBayar] nilai retur (dengan PPN); [tunai]/[nonTunai] uang yang
 * diterima dari supplier; dengan [metodeBayar] "potong_nota" nilai retur memotong sisa hutang
 * nota beli [noFakturPotong].
 */
@Entity(tableName = "ReturBeliHead", indices = [Index("noTrx"), Index("tanggal"), Index("supplier")])
data class ReturBeliHeadEntity(
    @PrimaryKey val id: String,
    val noTrx: String,
    val tanggal: String? = null,
    val supplier: String? = null,
    val namaSupplier: String? = null,
    val lokasi: String? = null,
    val totalNilaiBarang: Double? = 0.0,
    val ppn: Double? = 0.0,
    val ppnRpt: Double? = 0.0,
    val totalBayar: Double? = 0.0,
    val tunai: Double? = 0.0,
    val nonTunai: Double? = 0.0,
    val metodeBayar: String? = null,
    val noFakturPotong: String? = null,
    val noBG: String? = null,
    val tglBG: String? = null,
    val jatuhTempoBG: String? = null,
    val bankBG: String? = null,
    val createdBy: String? = null,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
)
