package snr.keikopos.shared.repository

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import snr.keikopos.db.KeikoDatabase

/**
 * Sinkron baris tabel [TabelSinkron] dengan server tenant di [baseUrl]: tarik baris yang berubah di
 * server, kirim baris lokal yang belum terkirim. Tanpa klien (STAND_ALONE) tidak berbuat apa-apa.
 */
class SinkronTabelRepository(
    private val db: KeikoDatabase,
    private val httpClient: HttpClient?,
    private val baseUrl: String,
) {
    /**
     * Tarik baris [tabel] yang berubah sejak versi terakhir yang sama dengan server; [dariAwal]: semua
     * baris server, menimpa baris lokal yang sama.
     */
    suspend fun tarik(tabel: String, dariAwal: Boolean = false): Int {
        val client = httpClient ?: return 0
        val sejak = if (dariAwal) 0L else BarisTabel.versiTerakhir(db, tabel)
        val baris: JsonArray = client.get("$baseUrl/sync/$tabel") { parameter("after", sejak) }.pastikanSukses().body()
        return BarisTabel.simpan(db, tabel, baris.map { it as JsonObject }, timpa = dariAwal)
    }

    /** Kirim baris [tabel] yang belum terkirim ([semua]: juga yang sudah) lalu tandai terkirim. */
    suspend fun kirim(tabel: String, semua: Boolean = false): Int {
        val client = httpClient ?: return 0
        val baris = BarisTabel.belumTerkirim(db, tabel, semua)
        if (baris.isEmpty()) return 0
        client.post("$baseUrl/sync/$tabel") {
            contentType(ContentType.Application.Json)
            setBody(JsonArray(baris.map { it.isi }))
        }.pastikanSukses()
        BarisTabel.tandaiTerkirim(db, tabel, baris)
        return baris.size
    }

    private suspend fun HttpResponse.pastikanSukses(): HttpResponse {
        if (!status.isSuccess()) error("$status ${bodyAsText().take(200)}")
        return this
    }
}
