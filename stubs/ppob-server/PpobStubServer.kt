// Stand-in for the PPOB/prepaid provider API (price list, top-up, status, PLN/OVO inquiry, game ID
// format) that this project cannot reach. One account (username/API key given at start), a fixed price list, and
// top-ups that succeed for 10-13 digit numbers with a made-up serial number; requests are signed
// md5(username + apiKey + key) exactly as the program's IAKApiClient signs them.
package stubs.ppob

import io.ktor.http.ContentType
import io.ktor.server.application.ApplicationCall
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.netty.Netty
import io.ktor.server.request.receiveText
import io.ktor.server.response.respondText
import io.ktor.server.routing.post
import io.ktor.server.routing.routing
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class PpobStubServer(val port: Int = 8097, private val username: String = "081200000000", private val apiKey: String = "kunci-uji") {
    private class Produk(val kode: String, val op: String, val nominal: String, val harga: Double, val tipe: String)

    private val produk = listOf(
        Produk("htelkomsel10000", "telkomsel", "Telkomsel 10.000", 10_200.0, "pulsa"),
        Produk("htelkomsel25000", "telkomsel", "Telkomsel 25.000", 25_100.0, "pulsa"),
        Produk("hpln20000", "pln", "PLN 20.000", 20_150.0, "pln"),
        Produk("hdata1gb", "xl", "XL Data 1GB", 15_000.0, "data"),
        Produk("hml86", "mobile legends", "86 Diamonds", 20_000.0, "game"),
    )
    /** Format ID pemain per kode game. */
    private val formatGame = mapOf("hml86" to "[userid|zoneid]")
    private val transaksi = ConcurrentHashMap<String, JsonObject>()
    /**
     * The balance starts at 1,000,000 each time the stub starts and is kept only in memory. Every
     * successful top-up lowers it without checking that it covers the price, so it can go below
     * zero. A real prepaid provider account holds its deposit on the provider's side and refuses a
     * top-up the deposit cannot cover.
     */
    private var saldo = 1_000_000.0
    private var server: EmbeddedServer<*, *>? = null

    fun start(): PpobStubServer {
        server = embeddedServer(Netty, port = port, host = "127.0.0.1") {
            routing {
                post("/api/pricelist") { call.jawab { priceList(it) } }
                post("/api/top-up") { call.jawab { topUp(it) } }
                post("/api/check-status") { call.jawab { status(it) } }
                post("/api/inquiry-pln") { call.jawab { inquiryPln(it) } }
                post("/api/inquiry-ovo") { call.jawab { inquiryOvo(it) } }
                post("/api/game/format") { call.jawab { gameFormat(it) } }
            }
        }.start(wait = false)
        return this
    }

    fun stop() {
        server?.stop(100, 500)
        server = null
    }

    private suspend fun ApplicationCall.jawab(isi: (JsonObject) -> JsonObject) {
        val masuk = Json.parseToJsonElement(receiveText()).jsonObject
        respondText(buildJsonObject { put("data", isi(masuk)) }.toString(), ContentType.Application.Json)
    }

    private fun JsonObject.teks(kunci: String) = this[kunci]?.jsonPrimitive?.content.orEmpty()

    private fun sah(m: JsonObject, kunci: String): Boolean {
        val sign = MessageDigest.getInstance("MD5").digest((username + apiKey + kunci).toByteArray()).joinToString("") { "%02x".format(it) }
        return m.teks("username") == username && m.teks("sign") == sign
    }

    private fun gagal(rc: String, pesan: String) = buildJsonObject { put("status", "2"); put("rc", rc); put("message", pesan) }

    private fun priceList(m: JsonObject): JsonObject {
        if (!sah(m, "pl")) return gagal("204", "WRONG AUTHENTICATION")
        return buildJsonObject {
            put("pricelist", buildJsonArray {
                produk.forEach { p ->
                    add(buildJsonObject {
                        put("pulsa_code", p.kode); put("pulsa_op", p.op); put("pulsa_nominal", p.nominal)
                        put("pulsa_price", p.harga); put("pulsa_type", p.tipe); put("masaaktif", "30"); put("status", "active")
                    })
                }
            })
        }
    }

    private fun topUp(m: JsonObject): JsonObject {
        val ref = m.teks("ref_id")
        if (!sah(m, ref)) return gagal("204", "WRONG AUTHENTICATION")
        transaksi[ref]?.let { return it }
        val p = produk.firstOrNull { it.kode == m.teks("product_code") } ?: return gagal("206", "PRODUCT NOT FOUND")
        val nomor = m.teks("customer_id")
        val hasil = if (!nomor.all(Char::isDigit) || nomor.length !in 10..13) {
            gagal("14", "INCORRECT DESTINATION NUMBER")
        } else {
            saldo -= p.harga
            buildJsonObject {
                put("ref_id", ref); put("status", "1"); put("customer_id", nomor); put("product_code", p.kode)
                put("price", p.harga); put("message", "SUCCESS"); put("balance", saldo); put("tr_id", "TR${transaksi.size + 1}")
                put("rc", "00"); put("sn", "SN" + (ref.hashCode().toLong() and 0xffffffffL))
            }
        }
        transaksi[ref] = hasil
        return hasil
    }

    private fun status(m: JsonObject): JsonObject {
        val ref = m.teks("ref_id")
        if (!sah(m, ref)) return gagal("204", "WRONG AUTHENTICATION")
        return transaksi[ref] ?: gagal("106", "TRANSACTION NOT FOUND")
    }

    private fun inquiryPln(m: JsonObject): JsonObject {
        val nomor = m.teks("customer_id")
        if (!sah(m, nomor)) return gagal("204", "WRONG AUTHENTICATION")
        if (!nomor.all(Char::isDigit) || nomor.length !in 11..12) return gagal("14", "INCORRECT DESTINATION NUMBER")
        return buildJsonObject {
            put("status", "1"); put("rc", "00"); put("customer_id", nomor); put("meter_no", nomor)
            put("name", "PELANGGAN UJI"); put("segment_power", "R1 /000001300"); put("message", "SUCCESS")
        }
    }

    private fun inquiryOvo(m: JsonObject): JsonObject {
        val nomor = m.teks("customer_id")
        if (!sah(m, nomor)) return gagal("204", "WRONG AUTHENTICATION")
        if (!nomor.startsWith("08") || nomor.length !in 10..13) return gagal("14", "INCORRECT DESTINATION NUMBER")
        return buildJsonObject { put("status", "1"); put("rc", "00"); put("customer_id", nomor); put("name", "PEMILIK OVO UJI"); put("message", "SUCCESS") }
    }

    private fun gameFormat(m: JsonObject): JsonObject {
        val kode = m.teks("game_code")
        if (!sah(m, kode)) return gagal("204", "WRONG AUTHENTICATION")
        val format = formatGame[kode] ?: return gagal("206", "PRODUCT NOT FOUND")
        return buildJsonObject { put("status", "1"); put("rc", "00"); put("formatGameId", format); put("message", "SUCCESS") }
    }
}

fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toIntOrNull() ?: 8097
    val user = args.getOrNull(1)?.takeIf { it.isNotBlank() } ?: "081200000000"
    val key = args.getOrNull(2)?.takeIf { it.isNotBlank() } ?: "kunci-uji"
    PpobStubServer(port, user, key).start()
    println("[stub-ppob] penyedia PPOB pengganti di http://127.0.0.1:$port (akun $user)")
    Thread.currentThread().join()
}
