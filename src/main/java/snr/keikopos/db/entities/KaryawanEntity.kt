package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Karyawan untuk penggajian; [id] kode karyawan, [statusPtkp] mis. TK/0, [aktif] 1 = aktif. */
@Entity(tableName = "Karyawan")
data class KaryawanEntity(
    @PrimaryKey val id: String,
    val nama: String,
    val nik: String? = null,
    val npwp: String? = null,
    val jabatan: String? = null,
    val alamat: String? = null,
    val telepon: String? = null,
    val tanggalMasuk: String? = null,
    val statusPtkp: String? = null,
    val gajiPokok: Double? = null,
    val aktif: Int? = 1,
    val keterangan: String? = null,
    val rowVersion: Long = 0,
    val synced: Int = 0,
    val dirty: Int = 0,
    val serverId: String? = null,
    val lastSyncError: String? = null,
    val isDeleted: Int = 0,
)
