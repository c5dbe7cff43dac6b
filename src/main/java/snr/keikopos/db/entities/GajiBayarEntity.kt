package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Pembayaran gaji ke karyawan; [potongBon] bagian yang memotong kas bon. */
@Entity(tableName = "gaji_bayar")
data class GajiBayarEntity(
    @PrimaryKey val id: String,
    val noTrx: String,
    val tanggal: String? = null,
    val karyawanId: String? = null,
    val namaKaryawan: String? = null,
    val jumlah: Double? = null,
    val potongBon: Double? = null,
    val metodeBayar: String? = null,
    val akunKas: String? = null,
    val keterangan: String? = null,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
)
