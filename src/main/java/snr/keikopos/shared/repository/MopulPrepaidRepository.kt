package snr.keikopos.shared.repository

import kotlinx.coroutines.flow.first
import snr.keikopos.data.AppSettingKeys
import snr.keikopos.data.AppSettingService
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.entities.MoPulPriceListEntity
import snr.keikopos.db.entities.MopulPrepaidEntity
import snr.keikopos.shared.network.IAKApiClient
import snr.keikopos.shared.network.IAKResponse
import snr.keikopos.util.DateTimeUtils

/**
 * PPOB/prabayar: daftar harga dari penyedia (disimpan di MoPulPriceList dengan harga jual = modal
 * + upsell setelan tipe), inquiry PLN/OVO, format ID game, dan pembelian yang dicatat di MopulPrepaid. Kredensial
 * penyedia dari setelan [AppSettingKeys.IAK_PHONE] dan [AppSettingKeys.IAK_API_KEY].
 */
class MopulPrepaidRepository(private val db: KeikoDatabase) {
    private val setelan = AppSettingService()

    private fun klien(phone: String? = null, key: String? = null): IAKApiClient {
        val user = phone?.takeIf { it.isNotBlank() } ?: setelan.getItem(AppSettingKeys.IAK_PHONE).orEmpty()
        val kunci = key?.takeIf { it.isNotBlank() } ?: setelan.getItem(AppSettingKeys.IAK_API_KEY).orEmpty()
        require(user.isNotBlank() && kunci.isNotBlank()) { "Akun PPOB (nomor dan API key) belum diatur di Pengaturan." }
        return IAKApiClient(user, kunci)
    }

    /** Daftar harga tersimpan, urut tipe, nama, modal. */
    suspend fun getPriceList(): List<MoPulPriceListEntity> = db.moPulPriceListDao().selectAll().first()

    /** Ambil daftar harga penyedia dan simpan; produk nonaktif dilewati. Kembali jumlah produk. */
    suspend fun syncPriceList(): Int {
        val items = klien().getPriceList().filter { it.status == null || it.status == "active" }
        for (i in items) {
            val modal = i.pulsa_price ?: 0.0
            db.moPulPriceListDao().upsert(
                MoPulPriceListEntity(
                    id = i.pulsa_code, provider_code = i.pulsa_code, provider_nama = i.pulsa_nominal ?: i.pulsa_code,
                    provider_alias = i.pulsa_op, harga_modal = modal, type = i.pulsa_type, masaaktif = i.masaaktif,
                    originalHargaModal = modal, harga = modal + upsell(i.pulsa_type),
                )
            )
        }
        return items.size
    }

    private fun upsell(tipe: String?): Double = setelan.getItem(
        when (tipe?.lowercase()?.trim()) {
            "pln" -> AppSettingKeys.PLN_UPSELL
            "data" -> AppSettingKeys.DATA_UPSELL
            "game" -> AppSettingKeys.GAME_UPSELL
            "etoll" -> AppSettingKeys.ETOLL_UPSELL
            "voucher" -> AppSettingKeys.VOUCHER_UPSELL
            "pgn" -> AppSettingKeys.PGN_UPSELL
            null, "", "pulsa" -> AppSettingKeys.PULSA_UPSELL
            else -> AppSettingKeys.OTHER_UPSELL
        }
    )?.toDoubleOrNull() ?: 0.0

    suspend fun inquiryPln(phone: String, apiKey: String, idPelanggan: String): IAKResponse =
        klien(phone, apiKey).inquiryPln(idPelanggan)

    suspend fun inquiryOvo(phone: String, apiKey: String, nomor: String): IAKResponse =
        klien(phone, apiKey).inquiryOvo(nomor)

    suspend fun gameFormat(phone: String, apiKey: String, gameCode: String): IAKResponse =
        klien(phone, apiKey).gameFormat(gameCode)

    /**
     * Beli [produk] untuk nomor [customerId] dengan referensi [refId] (nota [noTrx]); jawaban
     * penyedia dicatat. Ditolak bila penyedia menjawab gagal (status 2).
     */
    suspend fun beli(produk: MoPulPriceListEntity, customerId: String, refId: String, noTrx: String, userId: String?): MopulPrepaidEntity {
        val jawab = klien().topUp(customerId, produk.provider_code, refId)
        val d = jawab.iakData
        val catat = MopulPrepaidEntity(
            refId = refId, noTrx = noTrx, tanggal = DateTimeUtils.getCurrentDateTimeString(), customerId = customerId,
            productCode = produk.provider_code, productName = produk.provider_nama, hargaModal = d?.price ?: produk.harga_modal ?: 0.0,
            hargaJual = produk.harga, status = jawab.status, rc = jawab.rc, sn = d?.sn, message = jawab.message, trId = d?.tr_id,
            userId = userId, rowVersion = System.currentTimeMillis(),
        )
        db.mopulPrepaidDao().upsert(catat)
        require(jawab.status == "0" || jawab.status == "1") { "PPOB gagal: ${jawab.message ?: "kode ${jawab.rc ?: "-"}"}" }
        return catat
    }

    /** Pembelian PPOB yang tercatat, terbaru dulu. */
    suspend fun getRiwayat(): List<MopulPrepaidEntity> = db.mopulPrepaidDao().selectAll()
}
