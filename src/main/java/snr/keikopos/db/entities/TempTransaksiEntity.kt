package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Keranjang penjualan yang di-pending: isi keranjang ([isiJson]) disimpan untuk dilanjutkan. */
@Entity(tableName = "TempTransaksi")
data class TempTransaksiEntity(
    @PrimaryKey val id: String,
    val noTrx: String,
    val waktu: String,
    val customer: String? = null,
    val namaCustomer: String? = null,
    val userId: String? = null,
    val total: Double = 0.0,
    val jumlahItem: Int = 0,
    val isiJson: String,
)
