/*
 * Wraps a prepaid and bill-payment provider's HTTP API. Each public call builds a JSON body with
 * username and an MD5 signature from sign, then posts it through kirim, which returns the parsed
 * reply object. The list calls decode the array under data. The transaction and inquiry calls pass
 * the reply through hasil to get an IAKResponse. The base URL is read once, at construction, from
 * the stored setting, and URL_BAWAAN is used when that setting is missing or blank. All decoding
 * uses one lenient Json instance held in the companion.
 */
package snr.keikopos.shared.network

import io.ktor.client.HttpClient
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import java.security.MessageDigest
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import snr.keikopos.data.AppSettingService
import snr.keikopos.db.RepositoryHelper

/**
 * Klien API penyedia PPOB/prabayar (IAK): daftar harga, top-up, cek status, inquiry PLN/OVO dan format ID game.
 * Tiap permintaan ditandatangani `md5(username + apiKey + kunci)`; alamat penyedia dibaca dari
 * setelan [KUNCI_URL] (bawaan [URL_BAWAAN]).
 */
class IAKApiClient(
    private val username: String,
    private val apiKey: String,
    private val baseUrl: String = AppSettingService().getItem(KUNCI_URL)?.takeIf { it.isNotBlank() } ?: URL_BAWAAN,
    private val client: HttpClient = RepositoryHelper.defaultHttpClient,
) {
    /** Daftar harga produk prabayar dari penyedia. */
    suspend fun getPriceList(): List<IakPriceItem> {
        // Price lists are signed with the fixed key "pl" rather than a per-request value, and
        // status "all" is sent on every call.
        val jawab = kirim("api/pricelist", buildJsonObject {
            put("username", username); put("sign", sign("pl")); put("status", "all")
        })
        // A reply with no data field gives an empty list, not an error.
        val data = jawab["data"] ?: return emptyList()
        // Two reply shapes are accepted: data as an object holding pricelist, or data being the
        // array itself.
        val daftar = (data as? JsonObject)?.get("pricelist") ?: data
        // Any other shape throws IllegalStateException. It carries the provider's message from the
        // data object when there is one; a data object holding only a message field ends up here.
        if (daftar !is JsonArray) error((data as? JsonObject)?.get("message")?.jsonPrimitive?.content ?: "Jawaban penyedia tidak dikenal")
        // Each item needs pulsa_code, which has no default, so one entry without it makes the
        // whole decode fail.
        return json.decodeFromJsonElement<List<IakPriceItem>>(daftar)
    }

    /** Daftar produk pascabayar (tagihan) dari penyedia. */
    suspend fun getPostpaidPriceList(): List<IakPostpaidItem> {
        val jawab = kirim("api/pricelist-pasca", buildJsonObject {
            put("username", username); put("sign", sign("pl")); put("status", "all")
        })
        // Unlike getPriceList, any shape other than data.pasca as an array quietly gives an empty
        // list.
        val daftar = (jawab["data"] as? JsonObject)?.get("pasca") as? JsonArray ?: return emptyList()
        return json.decodeFromJsonElement<List<IakPostpaidItem>>(daftar)
    }

    /** Isi ulang [productCode] ke nomor [customerId] dengan nomor referensi unik [refId]. */
    suspend fun topUp(customerId: String, productCode: String, refId: String): IAKResponse =
        hasil(kirim("api/top-up", buildJsonObject {
            put("username", username); put("customer_id", customerId); put("product_code", productCode)
            // The signing key is refId itself, so each transaction's sign differs and checkStatus
            // can rebuild it from refId alone.
            put("ref_id", refId); put("sign", sign(refId))
        }))

    /** Status transaksi [refId] (0 proses, 1 sukses, 2 gagal). */
    suspend fun checkStatus(refId: String): IAKResponse =
        hasil(kirim("api/check-status", buildJsonObject {
            put("username", username); put("ref_id", refId); put("sign", sign(refId))
        }))

    /** Nama dan daya pelanggan PLN dari nomor meter/ID pelanggan [customerId]. */
    suspend fun inquiryPln(customerId: String): IAKResponse =
        hasil(kirim("api/inquiry-pln", buildJsonObject {
            // Inquiries sign with the ID being queried. The OVO inquiry below does the same, and
            // gameFormat signs with the game code.
            put("username", username); put("customer_id", customerId); put("sign", sign(customerId))
        }))

    /** Nama pemilik nomor OVO [customerId]. */
    suspend fun inquiryOvo(customerId: String): IAKResponse =
        hasil(kirim("api/inquiry-ovo", buildJsonObject {
            put("username", username); put("customer_id", customerId); put("sign", sign(customerId))
        }))

    /** Format ID pemain game [gameCode] (mis. `userid|zoneid`) di `formatGameId`. */
    suspend fun gameFormat(gameCode: String): IAKResponse =
        hasil(kirim("api/game/format", buildJsonObject {
            put("username", username); put("game_code", gameCode); put("sign", sign(gameCode))
        }))

    // Takes the MD5 of username, apiKey and the key joined together, as lowercase hex. Each byte
    // formats to exactly two digits, so the result is always 32 characters.
    private fun sign(kunci: String): String =
        MessageDigest.getInstance("MD5").digest((username + apiKey + kunci).toByteArray())
            .joinToString("") { "%02x".format(it) }

    private suspend fun kirim(path: String, isi: JsonObject): JsonObject {
        // Trailing slashes are stripped from baseUrl, so a setting ending in / does not put a
        // double slash before path.
        val teks = client.post("${baseUrl.trimEnd('/')}/$path") {
            contentType(ContentType.Application.Json)
            setBody(isi.toString())
        }.bodyAsText()
        // The body text is parsed without checking the HTTP status code. An empty body, or one
        // that is not a JSON object, throws here.
        return json.parseToJsonElement(teks).jsonObject
    }

    private fun hasil(jawab: JsonObject): IAKResponse {
        // A missing data field leaves every IAKResponse field null. Unknown keys inside data are
        // ignored by the shared Json.
        val data = jawab["data"]?.let { json.decodeFromJsonElement<IAKData>(it) }
        // rc, status and message are copied up from data so callers can read them without
        // unwrapping iakData.
        return IAKResponse(rc = data?.rc, status = data?.status, message = data?.message, iakData = data)
    }

    companion object {
        /** Setelan alamat penyedia PPOB (mis. stand-in di mesin ini). */
        const val KUNCI_URL = "iak_url"
        const val URL_BAWAAN = "https://prepaid.iak.id"
        /**
         * ignoreUnknownKeys tolerates extra provider fields. coerceInputValues lets a null or
         * unknown value fall back to the default of a non-nullable property.
         */
        private val json = Json { ignoreUnknownKeys = true; coerceInputValues = true; explicitNulls = false }
    }
}

/** Jawaban penyedia: kode rc, status (0 proses, 1 sukses, 2 gagal), pesan, dan datanya. */
data class IAKResponse(
    val rc: String? = null,
    val status: String? = null,
    val message: String? = null,
    val iakData: IAKData? = null,
)

/**
 * One flat type serves every endpoint's data, and fields an endpoint does not return stay null.
 * Property names are the JSON keys exactly as sent, including snake_case.
 */
@Serializable
data class IAKData(
    val ref_id: String? = null,
    val status: String? = null,
    val customer_id: String? = null,
    val product_code: String? = null,
    val price: Double? = null,
    val message: String? = null,
    val balance: Double? = null,
    val tr_id: String? = null,
    val rc: String? = null,
    val sn: String? = null,
    val name: String? = null,
    val segment_power: String? = null,
    val meter_no: String? = null,
    val formatGameId: String? = null,
)

/** Satu produk daftar harga penyedia. */
@Serializable
data class IakPostpaidItem(val code: String? = null, val name: String? = null, val type: String? = null)

@Serializable
data class IakPriceItem(
    val pulsa_code: String,
    val pulsa_op: String? = null,
    val pulsa_nominal: String? = null,
    val pulsa_price: Double? = null,
    val pulsa_type: String? = null,
    val masaaktif: String? = null,
    val status: String? = null,
)
