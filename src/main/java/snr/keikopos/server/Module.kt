/*
 * Serves LAN clients over HTTP from the database the host currently has open. Tenant routes
 * lowercase the `{tenant}` path segment and ask `dbTenant` for a database; a null answer becomes
 * 404 before anything else happens. `/auth/...` calls are relayed unchanged to the cloud account
 * service. Download snapshots the database with `VACUUM INTO` a temp file. Upload checks the
 * SQLite header, writes the bytes to a temp file, and `gantiIsiDb` attaches that file and copies
 * it table by table in one transaction. Sync routes pass through `jawabTabel`, then `jawabTenant`,
 * which encodes the DAO result as JSON.
 */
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
import io.ktor.server.request.receive
import io.ktor.server.request.receiveText
import io.ktor.server.response.header
import io.ktor.server.response.respondBytes
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingCall
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.routing
import androidx.room.immediateTransaction
import androidx.room.useWriterConnection
import java.io.File
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.maintenance.HitungUlangStok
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

/**
 * One client for every `/auth` relay, created on the first relayed request and reused after that.
 */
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
    // Installed before `routing`, so the plugin's `onCall` stamps a start time on every request,
    // including the ones rejected with 404 or 403 below.
    install(PemantauPermintaan)
    routing {
        get("/api/health") { call.respondText("OK") }
        // The tail wildcard gathers all remaining segments. For example `/auth/login/master` gives
        // `jalur` = "login/master", which is posted to `<urlAkun>/auth/login/master`.
        post("/auth/{jalur...}") {
            val jalur = call.parameters.getAll("jalur").orEmpty().joinToString("/")
            val balasan = runCatching {
                // `urlAkun` is read on each request, and trailing slashes are trimmed so "root/"
                // does not produce "root//auth". The incoming body is re-sent as JSON whatever
                // content type the client declared.
                klienAkun.post("${urlAkun().trimEnd('/')}/auth/$jalur") { setBody(TextContent(call.receiveText(), ContentType.Application.Json)) }
            }.getOrElse {
                call.respondText("Layanan akun tidak terjangkau: ${it.message}", status = HttpStatusCode.BadGateway)
                return@post
            }
            // The upstream body and status are relayed verbatim, with the content type fixed to
            // JSON.
            call.respondText(balasan.bodyAsText(), ContentType.Application.Json, balasan.status)
        }
        get("/{tenant}/users") {
            // A missing or non-numeric `after` falls back to 0.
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
                // Runs on the writer connection.
                db.useWriterConnection { c -> c.usePrepared("VACUUM INTO ?") { st -> st.bindText(1, salinan.absolutePath); st.step() } }
                salinan.readBytes()
            } finally {
                salinan.delete()
            }
            // Only `gz=1` compresses the body. The `X-Keiko-Gzip` header tells the client to
            // decompress it, and any other value sends raw bytes.
            if (call.request.queryParameters["gz"] == "1") {
                call.response.header("X-Keiko-Gzip", "1")
                call.respondBytes(DbGzip.kompres(isi), ContentType.Application.OctetStream)
            } else {
                call.respondBytes(isi, ContentType.Application.OctetStream)
            }
        }
        post("/{tenant}/api/Database/Upload") {
            val tenant = tenantDari(call)
            val db = dbTenant(tenant) ?: return@post call.respondText("Tenant tidak dibuka di server ini", status = HttpStatusCode.NotFound)
            // The header must name the same tenant after trimming and lowercasing. For example,
            // path `/Toko1/...` with header " toko1 " passes, while a missing header gives 403.
            if (call.request.headers["X-Keiko-Konfirmasi"]?.trim()?.lowercase() != tenant) {
                return@post call.respondText("Konfirmasi tenant tidak cocok", status = HttpStatusCode.Forbidden)
            }
            // The whole upload is held in memory.
            val diterima = call.receive<ByteArray>()
            val gz = call.request.headers["X-Keiko-Gzip"] == "1" || call.request.queryParameters["gz"] == "1"
            // A decompression failure turns into null and is rejected as 400 just below.
            val isi = runCatching { if (gz) DbGzip.dekompres(diterima) else diterima }.getOrNull()
            val magic = "SQLite format 3\u0000".toByteArray(Charsets.UTF_8)
            // The size check comes first so that indexing the 16-byte "SQLite format 3\0" prefix
            // cannot go out of bounds; 100 bytes is the size of the SQLite file header.
            if (isi == null || isi.size < 100 || !magic.indices.all { isi[it] == magic[it] }) {
                return@post call.respondText("Kiriman bukan database SQLite", status = HttpStatusCode.BadRequest)
            }
            // `ATTACH` needs a file path, so the bytes go to disk first.
            val berkas = File.createTempFile("kiriman-", ".db")
            try {
                berkas.writeBytes(isi)
                val tabel = gantiIsiDb(db, berkas)
                call.respondText("DB tenant $tenant diganti ($tabel tabel, ${isi.size} byte)")
            } finally {
                // Runs whether or not the replace succeeds; if `gantiIsiDb` throws, no reply text
                // is sent here.
                berkas.delete()
            }
        }
        post("/{tenant}/api/Stock/HitungUlang") {
            val db = tenantDari(call).let(dbTenant) ?: return@post call.respondText("Tenant tidak dibuka di server ini", status = HttpStatusCode.NotFound)
            // Only the exact strings "true" and "false" are accepted; "1", "yes" or a missing
            // value give false.
            val terapkan = call.request.queryParameters["terapkan"]?.toBooleanStrictOrNull() ?: false
            val l = HitungUlangStok.hitungUlangStokDariDokumen(db, terapkan, true)
            // The JSON is assembled by hand, and the keys mirror the field names of the result.
            val contoh = JsonArray(l.contohPerubahan.map { b ->
                JsonObject(mapOf(
                    "kode" to JsonPrimitive(b.kode), "lokasi" to JsonPrimitive(b.lokasi), "jangkar" to JsonPrimitive(b.jangkar),
                    "stokLama" to JsonPrimitive(b.stokLama), "stokBaru" to JsonPrimitive(b.stokBaru),
                ))
            })
            val jawab = JsonObject(mapOf(
                "pesan" to JsonPrimitive(l.pesan), "terapkan" to JsonPrimitive(l.terapkan), "hidup" to JsonPrimitive(l.hidup),
                "berubah" to JsonPrimitive(l.berubah), "berjangkarOpname" to JsonPrimitive(l.berjangkarOpname),
                "stokTetap" to JsonPrimitive(l.stokTetap), "negatifHasilHitung" to JsonPrimitive(l.negatifHasilHitung),
                "stokNaik" to JsonPrimitive(l.stokNaik), "stokTurun" to JsonPrimitive(l.stokTurun), "epoch" to JsonPrimitive(l.epoch),
                "contohPerubahan" to contoh,
            ))
            call.respondText(jawab.toString(), ContentType.Application.Json)
        }
        get("/{tenant}/api/Stock/Buku/{kode}") {
            val db = tenantDari(call).let(dbTenant) ?: return@get call.respondText("Tenant tidak dibuka di server ini", status = HttpStatusCode.NotFound)
            // Stok buku barang = jumlah stok semua lokasinya di DB server.
            call.respondText(SumberDataStok(db).stockKode(call.parameters["kode"].orEmpty()).sumOf { it.stok }.toString())
        }
        get("/{tenant}/sync/{tabel}") {
            val sejak = call.request.queryParameters["after"]?.toLongOrNull() ?: 0L
            // Returns the rows after the `after` cursor as a JSON array.
            call.jawabTabel(dbTenant) { db, tabel -> JsonArray(BarisTabel.sejak(db, tabel, sejak)) }
        }
        post("/{tenant}/sync/{tabel}") {
            call.jawabTabel(dbTenant) { db, tabel ->
                val baris = Json.parseToJsonElement(call.receiveText()).jsonArray.map { it as JsonObject }
                // Replies with the count returned by `BarisTabel.simpan` under the key "diterima".
                JsonObject(mapOf("diterima" to kotlinx.serialization.json.JsonPrimitive(BarisTabel.simpan(db, tabel, baris))))
            }
        }
    }
}

/**
 * Ganti isi semua tabel [db] dengan isi tabel yang sama di berkas DB [kiriman] (DB yang sedang
 * terbuka tetap dipakai; kolom dicocokkan per nama). Kembali jumlah tabel yang diganti.
 */
private suspend fun gantiIsiDb(db: KeikoDatabase, kiriman: File): Int {
    // Attach, copy and detach all run on one writer connection because an `ATTACH` is visible only
    // to the connection that made it.
    val jumlah = db.useWriterConnection { c ->
        c.usePrepared("ATTACH DATABASE ? AS kiriman") { st -> st.bindText(1, kiriman.absolutePath); st.step() }
        try {
            // Only tables present in both files are copied, skipping SQLite, Room and Android
            // metadata tables. Tables found only in the upload are ignored, and local-only tables
            // keep their rows.
            val tabel = c.usePrepared(
                "SELECT name FROM main.sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%' " +
                    "AND name NOT IN ('room_master_table', 'android_metadata') " +
                    "AND name IN (SELECT name FROM kiriman.sqlite_master WHERE type = 'table')"
            ) { st -> buildList { while (st.step()) add(st.getText(0)) } }
            // The immediate transaction takes the write lock up front. If any statement throws,
            // every table is rolled back together.
            c.immediateTransaction {
                tabel.forEach { t ->
                    val kolomKiriman = usePrepared("PRAGMA kiriman.table_info(\"$t\")") { st -> buildSet { while (st.step()) add(st.getText(1)) } }
                    // Copies the columns shared by both files, in the local table's order. For
                    // example, main (a,b,c) and upload (b,c,d) give "b","c", and `a` is left to
                    // its column default.
                    val kolom = usePrepared("PRAGMA main.table_info(\"$t\")") { st -> buildList { while (st.step()) add(st.getText(1)) } }
                        .filter { it in kolomKiriman }
                        .joinToString(",") { "\"$it\"" }
                    // The table is emptied before the insert, so the upload replaces the rows
                    // rather than merging with them.
                    usePrepared("DELETE FROM main.\"$t\"") { it.step() }
                    usePrepared("INSERT INTO main.\"$t\" ($kolom) SELECT $kolom FROM kiriman.\"$t\"") { it.step() }
                }
            }
            tabel.size
        } finally {
            // Runs in `finally`, so a failed import never leaves `kiriman` attached to the writer
            // connection.
            c.usePrepared("DETACH DATABASE kiriman") { it.step() }
        }
    }
    // The rows were changed with raw SQL outside the DAOs, so Room is told to recheck its tables
    // and notify observers.
    db.invalidationTracker.refreshAsync()
    return jumlah
}

/**
 * Normalises the tenant to match `dbHost` and the confirmation header, for example " Toko1 "
 * becomes "toko1".
 */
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
    // `ambil` runs only after the tenant resolves, and its result is encoded with the given
    // serializer.
    respondText(Json.encodeToString(serializer, ambil(db)), ContentType.Application.Json)
}

/** Jawab jalur tabel sinkron; tabel di luar [TabelSinkron] ditolak. */
private suspend fun RoutingCall.jawabTabel(
    dbTenant: (String) -> KeikoDatabase?,
    jawab: suspend (KeikoDatabase, String) -> kotlinx.serialization.json.JsonElement,
) {
    val tabel = parameters["tabel"].orEmpty()
    // Exact, case-sensitive check against the whitelist, made before any tenant lookup.
    if (tabel !in TabelSinkron.semua) {
        respondText("Tabel $tabel tidak disinkronkan", status = HttpStatusCode.NotFound)
        return
    }
    // `JsonElement` is used as the serializer because `jawab` already returns built JSON.
    jawabTenant(dbTenant, kotlinx.serialization.json.JsonElement.serializer()) { jawab(it, tabel) }
}
