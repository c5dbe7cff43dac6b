/*
 * Defines the sales-return header and line models and their positional mappings to and from the
 * stored entities. Header deletion is an Int on the entity and a Boolean on the model. The
 * header's bank and card fields and its position are never written, and neither are a line's
 * batch, expiry and cart-input fields, so all of them fall back to their defaults when a record is
 * loaded again.
 */
package snr.keikopos.models

import snr.keikopos.db.entities.ReturJualEntity
import snr.keikopos.db.entities.ReturJualHeadEntity

/** Kepala retur penjualan; [nominal] nilai retur yang dijumlah di riwayat. */
data class ReturJualHeadModel(
    val id: String,
    val noTrx: String,
    val tanggal: String? = null,
    val customer: String? = null,
    val namaCustomer: String? = null,
    val lokasi: String? = null,
    val totalNilaiBarang: Double? = 0.0,
    val ppn: Double? = 0.0,
    val ppnRpt: Double? = 0.0,
    val totalBayar: Double? = 0.0,
    val tunai: Double? = 0.0,
    val nonTunai: Double? = 0.0,
    val metodeBayar: String? = null,
    val noFakturPotong: String? = null,
    val noBG: String? = null,
    val tglBG: String? = null,
    val jatuhTempoBG: String? = null,
    val bankBG: String? = null,
    val createdBy: String? = null,
    val rowVersion: Long = 0,
    val isDeleted: Boolean = false,
    /** Bank kartu/transfer retur non-tunai dan rincian kartu; tidak disimpan. */
    val bank: String? = null,
    val totalRBNetto: Double? = null,
    val totalRB: Double? = null,
    val biaya: Double? = null,
    val noKartu: String? = null,
    /** Posisi kepala retur ("RESERVED" selagi diisi); tidak disimpan. */
    val position: String? = null,
) {
    /**
     * Simply returns totalBayar, null included, so any code that sums it must handle null.
     */
    val nominal: Double? get() = totalBayar
}

/** Baris retur penjualan: [qty] satuan dasar, [harga] per satuan dasar. */
data class ReturJualModel(
    val id: String,
    val noTrx: String = "",
    val noUrut: Int = 0,
    val kodeBarang: String? = null,
    val namaBarang: String? = null,
    val qty: Double? = 0.0,
    val satuan: String? = null,
    val satuan2: String? = null,
    val konversi: Double? = 1.0,
    val harga: Double? = 0.0,
    val subHarga: Double? = 0.0,
    val hpp: Double? = 0.0,
    val subHpp: Double? = 0.0,
    val bkp: Int? = 1,
    val lokasi: String? = null,
    val varianId: String? = null,
    val unitId: String? = null,
    /** Batch dan tanggal expired barang yang kembali, dan isian expired di keranjang; tidak disimpan. */
    val noBatch: String? = null,
    val tglExpired: String? = null,
    val tempTglExpired: Boolean = false,
    val showTglExpiredPicker: Boolean = false,
    val expInput: String = "",
    val expPrefix: String = "E",
)

/**
 * A stored isDeleted of 1 maps to true; 0 or any other value maps to false.
 */
fun ReturJualHeadEntity.toModel() = ReturJualHeadModel(
    id, noTrx, tanggal, customer, namaCustomer, lokasi, totalNilaiBarang, ppn, ppnRpt, totalBayar, tunai, nonTunai,
    metodeBayar, noFakturPotong, noBG, tglBG, jatuhTempoBG, bankBG, createdBy, rowVersion, isDeleted == 1,
)

/**
 * Writes deletion back as 1 or 0 and omits bank, totalRBNetto, totalRB, biaya, noKartu and
 * position.
 */
fun ReturJualHeadModel.toEntity() = ReturJualHeadEntity(
    id, noTrx, tanggal, customer, namaCustomer, lokasi, totalNilaiBarang, ppn, ppnRpt, totalBayar, tunai, nonTunai,
    metodeBayar, noFakturPotong, noBG, tglBG, jatuhTempoBG, bankBG, createdBy, rowVersion, if (isDeleted) 1 else 0,
)

/**
 * Everything after unitId keeps its declared default: no batch or expiry, tempTglExpired and
 * showTglExpiredPicker false, and expInput and expPrefix as initialised in the class.
 */
fun ReturJualEntity.toModel() = ReturJualModel(
    id, noTrx, noUrut, kodeBarang, namaBarang, qty, satuan, satuan2, konversi, harga, subHarga, hpp, subHpp, bkp,
    lokasi, varianId, unitId,
)

/**
 * Sends the same seventeen fields that the entity-to-model mapping reads, so batch, expiry and
 * cart-input state are lost on a round trip.
 */
fun ReturJualModel.toEntity() = ReturJualEntity(
    id, noTrx, noUrut, kodeBarang, namaBarang, qty, satuan, satuan2, konversi, harga, subHarga, hpp, subHpp, bkp,
    lokasi, varianId, unitId,
)
