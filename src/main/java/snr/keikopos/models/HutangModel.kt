/*
 * Supplier debt-payment line with conversions to and from HutangEntity; unlike most models here it
 * is not serializable. The entity allows nulls the model does not. Reading therefore substitutes
 * an empty string for a missing supplier, name or date and 0.0 for a missing amount, and those
 * substitutes are written back on save.
 */
package snr.keikopos.models

import snr.keikopos.db.entities.HutangEntity

/**
 * Baris pembayaran hutang ke supplier [kodeSupp]: [bayar] untuk nota pembelian [beliId]
 * ([noFaktur]); baris-baris satu dokumen berbagi [noTrx].
 */
data class HutangModel(
    val kodeSupp: String,
    val namaSupp: String,
    val id: String = "",
    val noTrx: String = "",
    val tanggal: String = "",
    val bayar: Double = 0.0,
    val tunai: Double = 0.0,
    val nonTunai: Double = 0.0,
    val bank: String? = null,
    val keterangan: String? = null,
    val beliId: String? = null,
    val noFaktur: String? = null,
    val userId: String? = null,
    val metodeBayar: String? = null,
    val noBG: String? = null,
    val tglBG: String? = null,
    val jatuhTempoBG: String? = null,
    val bankBG: String? = null,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
)

/**
 * A null bayar, tunai or nonTunai becomes 0.0, so the model cannot tell a missing amount from a
 * zero one.
 */
fun HutangEntity.toModel(): HutangModel = HutangModel(
    supplier.orEmpty(), namaSupplier.orEmpty(), id, noTrx, tanggal.orEmpty(), bayar ?: 0.0, tunai ?: 0.0, nonTunai ?: 0.0,
    bank, keterangan, beliId, noFaktur, userId, metodeBayar, noBG, tglBG, jatuhTempoBG, bankBG, rowVersion, isDeleted,
)

/**
 * kodeSupp and namaSupp go to the entity's fourth and fifth positions. A literal 0 follows
 * isDeleted, and a null is passed between noFaktur and metodeBayar for a column the model has no
 * field for.
 */
fun HutangModel.toEntity(): HutangEntity = HutangEntity(
    id, noTrx, tanggal, kodeSupp, namaSupp, bayar, tunai, nonTunai, bank, keterangan, beliId, userId, rowVersion, isDeleted, 0,
    noFaktur, null, metodeBayar, noBG, tglBG, jatuhTempoBG, bankBG,
)
