/*
 * Defines the purchase-return header and line models and their mappings to and from the stored
 * entities. Headers turn the entity's integer isDeleted into a Boolean and back. Fields marked as
 * not stored are dropped by toEntity and come back at their defaults from toModel: tipePpn and
 * invoiceSupl on the header, and the DO, batch, expiry and note fields on a line. All four
 * mappings are positional, so they follow the constructor order of both sides.
 */
package snr.keikopos.models

import snr.keikopos.db.entities.ReturBeliEntity
import snr.keikopos.db.entities.ReturBeliHeadEntity

/** Kepala retur pembelian; [nominal] nilai retur yang dijumlah di riwayat. */
data class ReturBeliHeadModel(
    val id: String,
    val noTrx: String,
    val tanggal: String? = null,
    val supplier: String? = null,
    val namaSupplier: String? = null,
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
    /** Tipe PPN retur (nota cetak); tidak disimpan. */
    val tipePpn: String? = null,
    /** Nota supplier ("RESERVED" selagi diisi); tidak disimpan. */
    val invoiceSupl: String? = null,
) {
    /**
     * Simply returns totalBayar, so it is null whenever totalBayar is null.
     */
    val nominal: Double? get() = totalBayar
}

/** Baris retur pembelian: [qty] satuan dasar, [harga] per satuan dasar. */
data class ReturBeliModel(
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
    /** No. DO unit, batch dan expired barang yang dikembalikan, keterangan baris; tidak disimpan. */
    val unitNoDo: String? = null,
    val noBatch: String? = null,
    val tglExpired: String? = null,
    val keterangan: String? = null,
)

/**
 * Uses isDeleted == 1, so 0 or any other stored value reads as not deleted.
 */
fun ReturBeliHeadEntity.toModel() = ReturBeliHeadModel(
    id, noTrx, tanggal, supplier, namaSupplier, lokasi, totalNilaiBarang, ppn, ppnRpt, totalBayar, tunai, nonTunai,
    metodeBayar, noFakturPotong, noBG, tglBG, jatuhTempoBG, bankBG, createdBy, rowVersion, isDeleted == 1,
)

/**
 * Writes 1 for deleted and 0 otherwise; the transient tipePpn and invoiceSupl are not passed.
 */
fun ReturBeliHeadModel.toEntity() = ReturBeliHeadEntity(
    id, noTrx, tanggal, supplier, namaSupplier, lokasi, totalNilaiBarang, ppn, ppnRpt, totalBayar, tunai, nonTunai,
    metodeBayar, noFakturPotong, noBG, tglBG, jatuhTempoBG, bankBG, createdBy, rowVersion, if (isDeleted) 1 else 0,
)

/**
 * Stops after unitId, leaving unitNoDo, noBatch, tglExpired and keterangan at their null defaults.
 */
fun ReturBeliEntity.toModel() = ReturBeliModel(
    id, noTrx, noUrut, kodeBarang, namaBarang, qty, satuan, satuan2, konversi, harga, subHarga, hpp, subHpp, bkp,
    lokasi, varianId, unitId,
)

/**
 * Only the first seventeen fields reach the entity, so a line's DO number, batch, expiry and note
 * are lost on a save-and-load round trip.
 */
fun ReturBeliModel.toEntity() = ReturBeliEntity(
    id, noTrx, noUrut, kodeBarang, namaBarang, qty, satuan, satuan2, konversi, harga, subHarga, hpp, subHpp, bkp,
    lokasi, varianId, unitId,
)
