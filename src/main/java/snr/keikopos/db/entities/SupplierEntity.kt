package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** Pemasok barang; [kode] unik di antara baris yang belum dihapus. */
@Entity(tableName = "Supplier", indices = [Index("kode")])
data class SupplierEntity(
    @PrimaryKey val id: String,
    val kode: String,
    val nama: String? = null,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
    val alamat: String? = null,
    val kota: String? = null,
    val telp: String? = null,
    val email: String? = null,
    val contactPerson: String? = null,
    val npwp: String? = null,
    val keterangan: String? = null,
    // Saldo hutang/piutang pihak (impor Salesoft: SaldoAwal, Sisa, Bayar, Saldo).
    val saldoAwal: Double = 0.0,
    val sisa: Double = 0.0,
    val bayarHutang: Double = 0.0,
    val saldo: Double = 0.0,
)
