package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Surat Perintah Kerja: produk [kodeProduk] sebanyak [qtyRencana] di [lokasi]. [status] OPEN →
 * IN_PROGRESS → COMPLETED (atau CANCELLED). Kirim ke rekanan mengisi [rekananId], [tgl], [noNota]
 * dan [nilaiNota]; [hppBahan] biaya bahan yang dipakai. [feeRekanan] fee jasa rekanan dari hasil yang
 * diterima, [jasaDibayar] yang sudah dibayarkan.
 */
@Entity(tableName = "production_order", indices = [Index(value = ["noSpk"], unique = true)])
data class ProductionOrderEntity(
    @PrimaryKey val id: String,
    val noSpk: String,
    val kodeProduk: String,
    val qtyRencana: Double = 0.0,
    val lokasi: String? = null,
    val status: String = "OPEN",
    val tanggal: String? = null,
    val tanggalMulai: String? = null,
    val tanggalSelesai: String? = null,
    val tipeProduksi: String? = null,
    val biayaProduksi: Double = 0.0,
    val rekananId: String? = null,
    val tgl: String? = null,
    val noNota: String? = null,
    val nilaiNota: Double = 0.0,
    val hppBahan: Double = 0.0,
    val qtyJadi: Double = 0.0,
    val qtyGagal: Double = 0.0,
    val feeRekanan: Double = 0.0,
    val jasaDibayar: Double = 0.0,
    val keterangan: String? = null,
    val userId: String? = null,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
    /** Titip: qty yang sudah diterima dari rekanan (semua tahap). */
    val qtySelesai: Double = 0.0,
    /** Titip: klaim reject yang ditanggung rekanan, memotong pelunasan jasa. */
    val klaimRekanan: Double = 0.0,
    val feeJasa: Double = 0.0,
    val feeKirim: Double = 0.0,
    val feeAdmin: Double = 0.0,
    /** Kode produksi (batch/roll) SPK, dibaca laporan HPP produk jadi. */
    val kodeProduksi: String? = null,
)
