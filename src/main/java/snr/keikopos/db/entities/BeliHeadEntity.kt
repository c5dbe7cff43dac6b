package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Kepala nota pembelian. [id] = [noTrx]. [total] bruto baris, [discount] diskon item, [discAkhir]
 * diskon nota; [sisa] yang belum dibayar adalah hutang ke [supplier] (lunas: [isHutangLunas] = 1).
 */
@Entity(tableName = "BeliHead", indices = [Index("noTrx"), Index("tanggal"), Index("supplier")])
data class BeliHeadEntity(
    @PrimaryKey val id: String,
    val noTrx: String,
    val tanggal: String? = null,
    val jTempo: String? = null,
    val supplier: String = "",
    val namaSupplier: String? = null,
    val noDo: String? = null,
    val lokasi: String? = null,
    val total: Double? = 0.0,
    val discount: Double? = 0.0,
    val discAkhir: Double? = 0.0,
    val dpp: Double? = 0.0,
    val ppnRate: Double? = 0.0,
    val ppnAmount: Double? = 0.0,
    val grandTotal: Double? = 0.0,
    val tunai: Double? = 0.0,
    val nonTunai: Double? = 0.0,
    val bank: String? = null,
    val sisa: Double? = 0.0,
    val sisaDp: Double? = 0.0,
    val isHutangLunas: Int = 1,
    val metodeBayar: String? = null,
    val noBG: String? = null,
    val tglBG: String? = null,
    val jatuhTempoBG: String? = null,
    val bankBG: String? = null,
    val tipePpn: String? = null,
    val biayaPerolehan: Double? = 0.0,
    val biayaPerolehanHutang: Double? = 0.0,
    val tipeBiayaPerolehan: String? = null,
    val expedisiId: String? = null,
    val kodeProduksi: String? = null,
    val userId: String? = null,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
)
