/*
 * Serializable purchase-invoice header with conversions to and from BeliHeadEntity. The entity
 * holds isHutangLunas and isDeleted as integers while the model uses Booleans, so the conversions
 * translate between 1/0 and true/false. dipotongDiluarForm treats each null amount as 0.0. For
 * example, grandTotal 1,000,000, tunai 200,000, nonTunai 0 and sisa 500,000 give 300,000.
 */
package snr.keikopos.models

import kotlinx.serialization.Serializable
import snr.keikopos.db.entities.BeliHeadEntity

/** Nota pembelian (lihat [BeliHeadEntity]); [sisa] > 0 = masih hutang ke supplier. */
@Serializable
data class BeliHeadModel(
    val id: String = "",
    val noTrx: String? = null,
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
    val isHutangLunas: Boolean = true,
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
    val isDeleted: Boolean = false,
)

/** Yang dipotong dari sisa nota sejak disimpan, di luar form: pembayaran hutang dan retur potong nota. */
fun BeliHeadModel.dipotongDiluarForm(): Double = (grandTotal ?: 0.0) - (tunai ?: 0.0) - (nonTunai ?: 0.0) - (sisa ?: 0.0)

/**
 * Only the value 1 becomes true. A null, 0, 2 or any other value maps isHutangLunas and isDeleted
 * to false, and a later save through toEntity writes them back as 0.
 */
fun BeliHeadEntity.toModel(): BeliHeadModel = BeliHeadModel(
    id, noTrx, tanggal, jTempo, supplier, namaSupplier, noDo, lokasi, total, discount, discAkhir, dpp, ppnRate,
    ppnAmount, grandTotal, tunai, nonTunai, bank, sisa, sisaDp, isHutangLunas == 1, metodeBayar, noBG, tglBG,
    jatuhTempoBG, bankBG, tipePpn, biayaPerolehan, biayaPerolehanHutang, tipeBiayaPerolehan, expedisiId,
    kodeProduksi, userId, rowVersion, isDeleted == 1,
)

/**
 * The first argument is id, or noTrx when id is blank (a null noTrx then gives an empty string).
 * The second is noTrx, or id when noTrx is null. So id "" with noTrx "PB-7" fills both with
 * "PB-7". The Booleans are written as 1 or 0, and the last argument is always 0.
 */
fun BeliHeadModel.toEntity(): BeliHeadEntity = BeliHeadEntity(
    id.ifBlank { noTrx.orEmpty() }, noTrx ?: id, tanggal, jTempo, supplier, namaSupplier, noDo, lokasi, total,
    discount, discAkhir, dpp, ppnRate, ppnAmount, grandTotal, tunai, nonTunai, bank, sisa, sisaDp,
    if (isHutangLunas) 1 else 0, metodeBayar, noBG, tglBG, jatuhTempoBG, bankBG, tipePpn, biayaPerolehan,
    biayaPerolehanHutang, tipeBiayaPerolehan, expedisiId, kodeProduksi, userId, rowVersion, if (isDeleted) 1 else 0, 0,
)
