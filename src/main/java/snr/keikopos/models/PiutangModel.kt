/*
 * Moves receivable payment rows between the stored entity and the screen model in both directions.
 * Both mappings pass arguments by position, so their order must match each constructor exactly.
 */
package snr.keikopos.models

import snr.keikopos.db.entities.PiutangEntity

/**
 * Baris penerimaan piutang dari customer [kodeCust]: [bayar] untuk nota penjualan [jualId]
 * ([noFaktur]); baris-baris satu dokumen berbagi [noTrx].
 */
data class PiutangModel(
    val kodeCust: String,
    val namaCust: String,
    val id: String = "",
    val noTrx: String = "",
    val tanggal: String = "",
    val bayar: Double = 0.0,
    val tunai: Double = 0.0,
    val nonTunai: Double = 0.0,
    val bank: String? = null,
    val keterangan: String? = null,
    val jualId: String? = null,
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
 * A null customer, name or date becomes an empty string, and a null amount becomes 0.0, so the
 * model never holds null in those fields.
 */
fun PiutangEntity.toModel(): PiutangModel = PiutangModel(
    customer.orEmpty(), namaCustomer.orEmpty(), id, noTrx, tanggal.orEmpty(), bayar ?: 0.0, tunai ?: 0.0, nonTunai ?: 0.0,
    bank, keterangan, jualId, noFaktur, userId, metodeBayar, noBG, tglBG, jatuhTempoBG, bankBG, rowVersion, isDeleted,
)

/**
 * The literal 0 and the null between noFaktur and metodeBayar fill entity slots the model does not
 * carry. Because the arguments are positional, reordering either constructor shifts values into
 * the wrong fields wherever the types still agree.
 */
fun PiutangModel.toEntity(): PiutangEntity = PiutangEntity(
    id, noTrx, tanggal, kodeCust, namaCust, bayar, tunai, nonTunai, bank, keterangan, jualId, userId, rowVersion, isDeleted, 0,
    noFaktur, null, metodeBayar, noBG, tglBG, jatuhTempoBG, bankBG,
)
