/*
 * Serializable purchase-invoice line, converted both ways against BeliDetailEntity. Most numeric
 * fields are nullable but have non-null defaults. A line built in code starts at 0.0, with
 * konversi and convRs at 1.0 and bkp at 1, while deserialized data can still carry nulls.
 */
package snr.keikopos.models

import kotlinx.serialization.Serializable
import snr.keikopos.db.entities.BeliDetailEntity

/** Baris nota pembelian (lihat [BeliDetailEntity]). */
@Serializable
data class BeliDetailModel(
    val id: String = "",
    val idTrx: String? = null,
    val noTrx: String? = null,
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
)

/**
 * Entity properties are read by name and passed in the model's own parameter order.
 */
fun BeliDetailEntity.toModel(): BeliDetailModel = BeliDetailModel(
    id, idTrx, noTrx, idx, kodeBarang, namaBarang, satuan, satuan2, konversi, qty, hpp, discount, subHpp, subTotal,
    subDiscount, netto, biayaPerolehan, bkp, mu, rs, convRs, lokasi, varianId, noBatch, tglExpired, rowVersion, isDeleted,
)

/**
 * The first entity argument is idTrx, or the text noTrx-idx when idTrx is null. For example, noTrx
 * "PB01" with idx 3 gives "PB01-3", and null for both gives "-0". A null noTrx is passed as an
 * empty string, and the final argument is always 0.
 */
fun BeliDetailModel.toEntity(): BeliDetailEntity = BeliDetailEntity(
    idTrx ?: "${noTrx.orEmpty()}-${idx ?: 0}", id, noTrx.orEmpty(), idx, kodeBarang, namaBarang, satuan, satuan2,
    konversi, qty, hpp, discount, subHpp, subTotal, subDiscount, netto, biayaPerolehan, bkp, mu, rs, convRs, lokasi,
    varianId, noBatch, tglExpired, rowVersion, isDeleted, 0,
)
