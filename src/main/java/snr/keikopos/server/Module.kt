package snr.keikopos.server

import io.ktor.client.HttpClient
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.content.TextContent
import io.ktor.server.application.Application
import io.ktor.server.application.install
import io.ktor.server.request.receiveText
import io.ktor.server.response.header
import io.ktor.server.response.respondBytes
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingCall
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.routing
import androidx.room.useWriterConnection
import java.io.File
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.models.HakAksesModel
import snr.keikopos.models.UsersModel
import snr.keikopos.models.toModel
import snr.keikopos.server.monitor.PemantauPermintaan
import snr.keikopos.services.BaseUrl
import snr.keikopos.services.DbGzip
import snr.keikopos.shared.laporan.SumberDataStok
import snr.keikopos.shared.repository.BarisTabel
import snr.keikopos.shared.repository.TabelSinkron

/** DB tenant yang terbuka di host bila [tenant] pemiliknya; null selain itu. */
fun dbHost(tenant: String): KeikoDatabase? = if (tenant == DatabaseHelper.pemilikDb) DatabaseHelper.database else null

private val klienAkun by lazy { HttpClient() }

/**
 * Server LAN (port 8080) di mesin host: melayani klien LAN dari DB tenant yang sedang terbuka di
 * host. Jalur `/{tenant}/...`; tenant yang bukan pemilik DB host ditolak. Layanan akun (`/auth/...`)
 * diteruskan ke [urlAkun] (URL awan), jadi login dan lisensi klien tetap diputus layanan akun.
 *
 * @param dbTenant DB milik tenant (huruf kecil); null = tenant tidak dilayani di sini.
 */
fun Application.module(
    dbTenant: (String) -> KeikoDatabase? = ::dbHost,
    urlAkun: () -> String = { BaseUrl.hitungRootUrl("CLOUD_VPS", "") },
) {
    install(PemantauPermintaan)
    routing {
        get("/api/health") { call.respondText("OK") }
        post("/auth/{jalur...}") {
            val jalur = call.parameters.getAll("jalur").orEmpty().joinToString("/")
            val balasan = runCatching {
                klienAkun.post("${urlAkun().trimEnd('/')}/auth/$jalur") { setBody(TextContent(call.receiveText(), ContentType.Application.Json)) }
            }.getOrElse {
                call.respondText("Layanan akun tidak terjangkau: ${it.message}", status = HttpStatusCode.BadGateway)
                return@post
            }
            call.respondText(balasan.bodyAsText(), ContentType.Application.Json, balasan.status)
        }
        get("/{tenant}/users") {
            val sejak = call.request.queryParameters["after"]?.toLongOrNull() ?: 0L
            call.jawabTenant(dbTenant, ListSerializer(UsersModel.serializer())) { db ->
                db.userDao().selectAfter(sejak).map { it.toModel() }
            }
        }
        get("/{tenant}/hak-akses") {
            val sejak = call.request.queryParameters["after"]?.toLongOrNull() ?: 0L
            call.jawabTenant(dbTenant, ListSerializer(HakAksesModel.serializer())) { db ->
                db.hakAksesDao().selectAfter(sejak).map { it.toModel() }
            }
        }
        get("/{tenant}/api/Database/Download") {
            val db = tenantDari(call).let(dbTenant) ?: return@get call.respondText("Tenant tidak dibuka di server ini", status = HttpStatusCode.NotFound)
            // Salinan utuh dan konsisten walau DB sedang dipakai.
            val salinan = File.createTempFile("unduh-", ".db").also { it.delete() }
            val isi = try {
                db.useWriterConnection { c -> c.usePrepared("VACUUM INTO ?") { st -> st.bindText(1, salinan.absolutePath); st.step() } }
                salinan.readBytes()
            } finally {
                salinan.delete()
            }
            if (call.request.queryParameters["gz"] == "1") {
                call.response.header("X-Keiko-Gzip", "1")
                call.respondBytes(DbGzip.kompres(isi), ContentType.Application.OctetStream)
            } else {
                call.respondBytes(isi, ContentType.Application.OctetStream)
            }
        }
        get("/{tenant}/api/Stock/Buku/{kode}") {
            val db = tenantDari(call).let(dbTenant) ?: return@get call.respondText("Tenant tidak dibuka di server ini", status = HttpStatusCode.NotFound)
            // Stok buku barang = jumlah stok semua lokasinya di DB server.
            call.respondText(SumberDataStok(db).stockKode(call.parameters["kode"].orEmpty()).sumOf { it.stok }.toString())
        }
        get("/{tenant}/sync/{tabel}") {
            val sejak = call.request.queryParameters["after"]?.toLongOrNull() ?: 0L
            call.jawabTabel(dbTenant) { db, tabel -> JsonArray(BarisTabel.sejak(db, tabel, sejak)) }
        }
        post("/{tenant}/sync/{tabel}") {
            call.jawabTabel(dbTenant) { db, tabel ->
                val baris = Json.parseToJsonElement(call.receiveText()).jsonArray.map { it as JsonObject }
                JsonObject(mapOf("diterima" to kotlinx.serialization.json.JsonPrimitive(BarisTabel.simpan(db, tabel, baris))))
            }
        }
    }
}

private fun tenantDari(call: RoutingCall): String = call.parameters["tenant"].orEmpty().trim().lowercase()

private suspend fun <T> RoutingCall.jawabTenant(
    dbTenant: (String) -> KeikoDatabase?,
    serializer: KSerializer<T>,
    ambil: suspend (KeikoDatabase) -> T,
) {
    val tenant = parameters["tenant"]?.trim()?.lowercase()
    val db = tenant?.let(dbTenant)
    if (db == null) {
        respondText("Tenant $tenant tidak dibuka di server ini", status = HttpStatusCode.NotFound)
        return
    }
    respondText(Json.encodeToString(serializer, ambil(db)), ContentType.Application.Json)
}

/** Jawab jalur tabel sinkron; tabel di luar [TabelSinkron] ditolak. */
private suspend fun RoutingCall.jawabTabel(
    dbTenant: (String) -> KeikoDatabase?,
    jawab: suspend (KeikoDatabase, String) -> kotlinx.serialization.json.JsonElement,
) {
    val tabel = parameters["tabel"].orEmpty()
    if (tabel !in TabelSinkron.semua) {
        respondText("Tabel $tabel tidak disinkronkan", status = HttpStatusCode.NotFound)
        return
    }
    jawabTenant(dbTenant, kotlinx.serialization.json.JsonElement.serializer()) { jawab(it, tabel) }
}
