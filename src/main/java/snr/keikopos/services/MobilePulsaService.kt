package snr.keikopos.services

import androidx.compose.runtime.internal.StabilityInferred
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.get
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import kotlin.coroutines.cancellation.CancellationException
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.models.MopulPostpaidModel
import snr.keikopos.models.MopulPrepaidModel
import snr.keikopos.db.entities.MoPulPriceListEntity
import snr.keikopos.db.entities.MopulPricelistPostpaidEntity
import snr.keikopos.shared.network.IAKApiClient

@StabilityInferred(parameters = 0)
class MobilePulsaService {

    private val client = HttpClient {
        install(ContentNegotiation) {
            json(Json { ignoreUnknownKeys = true; coerceInputValues = true })
        }
    }

    suspend fun getPostpaidHistory(uid: String): List<MopulPostpaidModel> {
        return try {
            client.get("${BaseUrl.BASE_URL}/api/MopulPostpaid/uid/$uid").body()
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            // Any other failure, whether network or parsing, yields an empty list, so callers cannot
            // tell an error from a user with no history.
            emptyList()
        }
    }

    suspend fun getPrepaidHistory(uid: String): List<MopulPrepaidModel> {
        return try {
            client.get("${BaseUrl.BASE_URL}/api/MopulPrepaid/uid/$uid").body()
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            // Errors are swallowed the same way as in the postpaid history, so an empty list can
            // also mean the request failed.
            emptyList()
        }
    }

    /**
     * Mengambil data pricelist terbaru dari provider IAK dan memperbarui database lokal.
     * Memanggil getPriceList(), lalu deleteAll() + upsert(data baru).
     * Returns: jumlah produk yang disinkronkan, 0 jika daftar kosong atau kredensial kosong.
     */
    suspend fun syncPrepaidPricelistFromIak(sessionManager: SessionManager): Int {
        val db = DatabaseHelper.database

        val iakUser = sessionManager.getIakPhone()
        val iakKey = sessionManager.getIakApiKey()
        // Returns 0 without touching the database, so the existing pricelist stays when the
        // credentials are missing.
        if (iakUser.isNullOrBlank() || iakKey.isNullOrBlank()) return 0

        val iakClient = IAKApiClient(iakUser, iakKey)
        val apiItems = iakClient.getPriceList()
        if (apiItems.isEmpty()) return 0

        // The old list is deleted before any new rows are written and nothing here wraps the two
        // steps together, so an exception in the loop leaves the table partly filled. The
        // empty-list check above keeps a failed or empty fetch from wiping the table.
        db.moPulPriceListDao().deleteAll()

        // Filter out specific pulsa types
        val excludedPulsaTypes = setOf("esiminternational", "malaysia", "singapore", "thailand", "philipines")

        // Filter items before processing
        val filteredItems = apiItems.filter { item ->
            val pulsaTypeLower = item.pulsa_type?.lowercase()?.trim()
            // A null or blank pulsa_type is kept here, because null is not in the set, and it is
            // then priced as plain pulsa below.
            pulsaTypeLower !in excludedPulsaTypes
        }

        filteredItems.forEach { item ->
            // Hitung harga dengan upsell sesuai tipe pulsa
            val pulsaTypeLower = item.pulsa_type?.lowercase()?.trim()
            // A missing provider price counts as 0.0, so the stored price is only the upsell,
            // rounded up.
            val basePrice = item.pulsa_price ?: 0.0

            val finalPrice = when (pulsaTypeLower) {
                null, "", "pulsa" -> {
                    // Tambah fixed amount untuk pulsa biasa
                    val upsell = sessionManager.getPulsaUpsell()?.toDoubleOrNull() ?: 0.0
                    basePrice + upsell
                }
                "pgn" -> {
                    // Tambah fixed amount untuk PGN
                    val upsell = sessionManager.getPgnUpsell()?.toDoubleOrNull() ?: 0.0
                    basePrice + upsell
                }
                "pln" -> {
                    // Tambah fixed amount untuk PLN
                    val upsell = sessionManager.getPlnUpsell()?.toDoubleOrNull() ?: 0.0
                    basePrice + upsell
                }
                "data" -> {
                    // Tambah fixed amount untuk Data
                    val upsell = sessionManager.getDataUpsell()?.toDoubleOrNull() ?: 0.0
                    basePrice + upsell
                }
                "game" -> {
                    // Tambah fixed amount untuk Game
                    val upsell = sessionManager.getGameUpsell()?.toDoubleOrNull() ?: 0.0
                    basePrice + upsell
                }
                "etoll" -> {
                    // Tambah fixed amount untuk E-toll
                    val upsell = sessionManager.getEtollUpsell()?.toDoubleOrNull() ?: 0.0
                    basePrice + upsell
                }
                "voucher" -> {
                    // Tambah fixed amount untuk Voucher
                    val upsell = sessionManager.getVoucherUpsell()?.toDoubleOrNull() ?: 0.0
                    basePrice + upsell
                }
                "postpaid" -> {
                    // Tambah fixed amount untuk Postpaid
                    val upsell = sessionManager.getPostpaidUpsell()?.toDoubleOrNull() ?: 0.0
                    basePrice + upsell
                }
                "emeterai" -> {
                    // Tambah fixed amount untuk Emeterai
                    val upsell = sessionManager.getEmeteraiUpsell()?.toDoubleOrNull() ?: 0.0
                    basePrice + upsell
                }
                else -> {
                    // Default untuk OTHER category (persentase)
                    val upsellPercent = sessionManager.getOtherUpsell()?.toDoubleOrNull() ?: 0.0
                    // Only this branch treats the setting as a percentage; every named type adds a
                    // fixed amount. For example, a base of 20000 with "5" gives 21000 before
                    // rounding.
                    basePrice + (basePrice * upsellPercent / 100.0)
                }
            }

            // Pembulatan ke kelipatan 500 (bulatkan ke atas)
            val roundedPrice = kotlin.math.ceil(finalPrice / 500.0) * 500.0

            // Items without pulsa_code all get the id "", so each one overwrites the last and only
            // one such row survives.
            db.moPulPriceListDao().upsert(
                MoPulPriceListEntity(
                    id = item.pulsa_code ?: "",
                    provider_code = item.pulsa_code ?: "",
                    provider_nama = item.pulsa_op,
                    provider_alias = item.pulsa_nominal,
                    harga_modal = roundedPrice, // Harga dengan upsell dan rounding
                    type = item.pulsa_type,
                    masaaktif = item.masaaktif,
                    originalHargaModal = basePrice // Harga modal asli dari provider
                )
            )
        }
        // This counts the filtered items, not the rows left in the table, so duplicate codes make
        // it larger than the stored row count.
        return filteredItems.size
    }

    /**
     * Mengambil data pricelist pascabayar dari provider IAK dan memperbarui database lokal.
     * Memanggil getPostpaidPriceList(), lalu deleteAll() + upsert(data baru).
     * Returns: jumlah produk yang disinkronkan, 0 jika daftar kosong atau kredensial kosong.
     */
    suspend fun syncPostpaidPricelistFromIak(sessionManager: SessionManager): Int {
        val db = DatabaseHelper.database

        val iakUser = sessionManager.getIakPhone()
        val iakKey = sessionManager.getIakApiKey()
        if (iakUser.isNullOrBlank() || iakKey.isNullOrBlank()) return 0

        val iakClient = IAKApiClient(iakUser, iakKey)
        val apiItems = iakClient.getPostpaidPriceList()
        if (apiItems.isEmpty()) return 0

        // This is the same delete-then-upsert order as the prepaid sync, with the same
        // partial-table risk if an upsert fails.
        db.mopulPricelistPostpaidDao().deleteAll()

        apiItems.forEach { item ->
            db.mopulPricelistPostpaidDao().upsert(
                MopulPricelistPostpaidEntity(
                    code = item.code ?: "",
                    id = item.code ?: "",
                    name = item.name,
                    type = item.type?.lowercase()?.trim()
                )
            )
        }
        // The count includes items with no code, which collapse into a single "" row.
        return apiItems.size
    }
}
