package snr.keikopos.models

import kotlinx.serialization.Serializable

/** Satu pembelian PPOB prabayar pada riwayat server (`/api/MopulPrepaid/uid/{uid}`). */
@Serializable
data class MopulPrepaidModel(
    val refId: String? = null,
    val noTrx: String? = null,
    val tanggal: String? = null,
    val customerId: String? = null,
    val productCode: String? = null,
    val hargaJual: Double? = null,
    val status: String? = null,
    val sn: String? = null,
)

/** Satu pembayaran tagihan PPOB pascabayar pada riwayat server (`/api/MopulPostpaid/uid/{uid}`). */
@Serializable
data class MopulPostpaidModel(
    val trId: String? = null,
    val tanggal: String? = null,
    val customerId: String? = null,
    val productCode: String? = null,
    val price: Double? = null,
    val status: String? = null,
)
