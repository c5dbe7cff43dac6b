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
import snr.keikopos.util.cocokKata
import snr.sollero.feature.transaksi.penjualan.PenjualanMopulLogicKtSelectPrabayarCategoryCompareBy
import snr.sollero.feature.transaksi.penjualan.PenjualanMopulLogicKtSelectPrabayarCategoryThenBy

/**
 * PPOB/prabayar: daftar harga tersimpan (MoPulPriceList, diisi `services/MobilePulsaService`), inquiry PLN/OVO, format ID game, dan pembelian yang dicatat di MopulPrepaid. Kredensial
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

    /** Daftar harga yang cocok dengan kata [cari]; "Aktif" = semua. */
    private suspend fun cocok(cari: String) = getPriceList().filter {
        cari == "Aktif" || cocokKata(arrayOf(it.provider_code, it.provider_nama, it.provider_alias, it.type, it.hargaJual.toLong().toString()), cari)
    }

    /** Tipe produk (pulsa, data, pln, …, etoll terakhir) dari daftar harga yang cocok dengan [cari]. */
    suspend fun getTipeMopulCached(cari: String): List<String> = cocok(cari).mapNotNull { it.type?.lowercase()?.takeIf(String::isNotBlank) }
        .distinct().map { it to it }
        .sortedWith(PenjualanMopulLogicKtSelectPrabayarCategoryThenBy(PenjualanMopulLogicKtSelectPrabayarCategoryCompareBy())).map { it.first }

    /** Operator produk bertipe [tipe] yang cocok dengan [cari]; tanpa tipe tidak ada. */
    suspend fun getOperatorMopul(tipe: String?, cari: String): List<String> = if (tipe == null) emptyList() else
        cocok(cari.ifEmpty { "Aktif" }).filter { it.type.equals(tipe, ignoreCase = true) }.mapNotNull { it.provider_nama }.distinct().sorted()

    /** Produk yang cocok dengan [cari], bila ada hanya [tipe] dan [operator], urut harga jual. */
    suspend fun getMopulList(tipe: String?, operator: String?, cari: String): List<MoPulPriceListEntity> =
        cocok(cari.ifEmpty { "Aktif" }).filter {
            (tipe == null || it.type.equals(tipe, ignoreCase = true)) && (operator == null || it.provider_nama == operator)
        }.sortedBy { it.hargaJual }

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
            hargaJual = produk.hargaJual, status = jawab.status, rc = jawab.rc, sn = d?.sn, message = jawab.message, trId = d?.tr_id,
            userId = userId, rowVersion = System.currentTimeMillis(),
        )
        db.mopulPrepaidDao().upsert(catat)
        require(jawab.status == "0" || jawab.status == "1") { "PPOB gagal: ${jawab.message ?: "kode ${jawab.rc ?: "-"}"}" }
        return catat
    }

    /** Pembelian PPOB yang tercatat, terbaru dulu. */
    suspend fun getRiwayat(): List<MopulPrepaidEntity> = db.mopulPrepaidDao().selectAll()
}
