package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Kas bon (uang muka) karyawan, dipotong dari gaji saat pembayaran. */
@Entity(tableName = "kas_bon_karyawan")
data class KasBonKaryawanEntity(
    @PrimaryKey val noTrx: String,
    val noBukti: String? = null,
    val tanggal: String? = null,
    val karyawanId: String? = null,
    val namaKaryawan: String? = null,
    val jumlah: Double? = null,
    val metodeBayar: String? = null,
    val bank: String? = null,
    val keterangan: String? = null,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
)
