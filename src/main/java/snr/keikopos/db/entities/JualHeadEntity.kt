package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Kepala nota penjualan. [total] nilai nota setelah diskon akhir dan pajak; [bayar] uang yang
 * diterima seluruhnya (tunai + [nonTunai] + [pointPay]); [kembali] kembalian; [sisa] yang belum
 * dibayar (piutang). Nota yang dibatalkan ditandai [isDeleted] = 1 dengan [alasanVoid]. [ppn] nilai PPN nota
 * atas dasar pengenaan [dpp] dengan tarif [ppnRate] (%).
 */
@Entity(tableName = "JualHead", indices = [Index("noTrx"), Index("tanggal")])
data class JualHeadEntity(
    @PrimaryKey val id: String,
    val noTrx: String,
    val tanggal: String,
    val customer: String? = null,
    val namaCustomer: String? = null,
    val userId: String? = null,
    val lokasi: String? = null,
    val subTotal: Double = 0.0,
    val discAkhir: Double = 0.0,
    val ppn: Double = 0.0,
    val total: Double = 0.0,
    val bayar: Double = 0.0,
    val nonTunai: Double = 0.0,
    val charge: Double = 0.0,
    val pointPay: Double = 0.0,
    val kembali: Double = 0.0,
    val sisa: Double = 0.0,
    val jTempo: String? = null,
    val metodeBayar: String? = null,
    val bank: String? = null,
    val noKartu: String? = null,
    val noOrder: String? = null,
    val keterangan: String? = null,
    val alasanVoid: String? = null,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
    val dpp: Double = 0.0,
    val ppnRate: Double = 0.0,
)
