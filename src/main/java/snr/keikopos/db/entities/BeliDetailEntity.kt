package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Baris nota pembelian; [idTrx] = "noTrx-idx". [qty] dan [hpp] dalam satuan dasar (sudah
 * dikonversi), [subTotal] = hpp × qty (bruto), [subDiscount] diskon sebaris.
 */
@Entity(tableName = "BeliDetail", indices = [Index("noTrx"), Index("kodeBarang")])
data class BeliDetailEntity(
    @PrimaryKey val idTrx: String,
    val id: String = "",
    val noTrx: String,
    val idx: Int? = null,
    val kodeBarang: String? = null,
    val namaBarang: String? = null,
    val satuan: String? = null,
    val satuan2: String? = null,
    val konversi: Double? = 1.0,
    val qty: Double? = 0.0,
    val hpp: Double? = 0.0,
    val discount: Double? = 0.0,
    val subHpp: Double? = 0.0,
    val subTotal: Double? = 0.0,
    val subDiscount: Double? = 0.0,
    val netto: Double? = 0.0,
    val biayaPerolehan: Double? = 0.0,
    val bkp: Int? = 1,
    val mu: String? = null,
    val rs: String? = null,
    val convRs: Double? = 1.0,
    val lokasi: String? = null,
    val varianId: String? = null,
    val noBatch: String? = null,
    val tglExpired: String? = null,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
)
