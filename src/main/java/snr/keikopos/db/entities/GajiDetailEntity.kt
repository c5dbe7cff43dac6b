package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Satu baris gaji karyawan pada daftar gaji [noTrx]. */
@Entity(tableName = "gaji_detail")
data class GajiDetailEntity(
    @PrimaryKey val id: String,
    val noTrx: String,
    val baris: Int = 0,
    val tanggal: String? = null,
    val karyawanId: String? = null,
    val namaKaryawan: String? = null,
    val nik: String? = null,
    val npwp: String? = null,
    val jabatan: String? = null,
    val gajiPokok: Double? = null,
    val tunjangan: Double? = null,
    val potongan: Double? = null,
    val bruto: Double? = null,
    val pph21: Double? = null,
    val neto: Double? = null,
    val dibayar: Double? = null,
    val hutang: Double? = null,
    val sisa: Double? = null,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
)
