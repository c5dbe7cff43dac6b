package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Master barang. [kode] unik di antara baris yang belum dihapus; [jenis] dan [supplier] memuat
 * kode jenis/supplier. Flag [stocked], [bkp], [status], [pointEnabled] bernilai 0/1.
 */
@Entity(tableName = "Barang", indices = [Index("kode")])
data class BarangEntity(
    @PrimaryKey val id: String,
    val kode: String,
    val nama: String? = null,
    val jenis: String? = null,
    val satuan: String? = "PCS",
    val hpp: Double? = null,
    val harga: Double? = null,
    val disc: Double? = 0.0,
    val supplier: String? = null,
    val stocked: Int = 1,
    val bkp: Int = 1,
    val status: Int = 1,
    val pointEnabled: Int = 1,
    val isPpn: Boolean? = null,
    val perluRacikan: Boolean? = null,
    val tipeProduk: String? = null,
    val beratSatuan: Double? = null,
    val ongkosAngkut: Double? = null,
    val gambarPath: String? = null,
    val pakaiResep: Int = 0,
    val createdAt: String? = null,
    val updatedAt: String? = null,
    val updatedBy: String? = null,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
)
