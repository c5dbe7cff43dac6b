package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Pelanggan; [kode] unik di antara baris yang belum dihapus. [customerType] id tipe customer
 * (tipe harga, [CustomerTypeEntity]); [plafon] batas piutang, [customerTermin] termin hari.
 */
@Entity(tableName = "Customer", indices = [Index("kode")])
data class CustomerEntity(
    @PrimaryKey val id: String,
    val kode: String,
    val nama: String? = null,
    val cpNama: String? = null,
    val cpTelp: String? = null,
    val alamat: String? = null,
    val alamat2: String? = null,
    val rt: String? = null,
    val rw: String? = null,
    val kelurahan: String? = null,
    val kecamatan: String? = null,
    val kabupaten: String? = null,
    val kota: String? = null,
    val propinsi: String? = null,
    val negara: String? = null,
    val kodePos: String? = null,
    val customerType: String? = null,
    val customerTermin: Int? = null,
    val plafon: Double? = null,
    val nilaiBelanjaTunai: Double? = null,
    val nilaiBelanjaKredit: Double? = null,
    val keterangan: String? = null,
    val createdAt: Long = 0,
    val tanggalLahir: String? = null,
    val catatan: String? = null,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
    // Saldo hutang/piutang pihak (impor Salesoft: SaldoAwal, Sisa, Bayar, Saldo) dan point customer.
    val saldoAwal: Double = 0.0,
    val sisa: Double = 0.0,
    val bayarPiutang: Double = 0.0,
    val saldo: Double = 0.0,
    /** Saldo poin belanja customer (diisi import data lama; dinolkan Reset Point). */
    val point: Double = 0.0,
)
