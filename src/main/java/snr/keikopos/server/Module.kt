package snr.keikopos.server

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.Application
import io.ktor.server.application.install
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingCall
import io.ktor.server.routing.get
import io.ktor.server.routing.routing
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.models.HakAksesModel
import snr.keikopos.models.UsersModel
import snr.keikopos.models.toModel
import snr.keikopos.server.monitor.PemantauPermintaan

/**
 * Server LAN (port 8080) di mesin host: melayani klien LAN dari DB tenant yang sedang terbuka di
 * host. Jalur `/{tenant}/...`; tenant yang bukan pemilik DB host ditolak.
 */
fun Application.module() {
    install(PemantauPermintaan)
    routing {
        get("/{tenant}/users") {
            val sejak = call.request.queryParameters["after"]?.toLongOrNull() ?: 0L
            call.jawabTenant(ListSerializer(UsersModel.serializer())) {
                DatabaseHelper.database.userDao().selectAfter(sejak).map { it.toModel() }
            }
        }
        get("/{tenant}/hak-akses") {
            val sejak = call.request.queryParameters["after"]?.toLongOrNull() ?: 0L
            call.jawabTenant(ListSerializer(HakAksesModel.serializer())) {
                DatabaseHelper.database.hakAksesDao().selectAfter(sejak).map { it.toModel() }
            }
        }
    }
}

private suspend fun <T> RoutingCall.jawabTenant(serializer: KSerializer<T>, ambil: suspend () -> T) {
    val tenant = parameters["tenant"]?.trim()?.lowercase()
    if (tenant == null || tenant != DatabaseHelper.pemilikDb) {
        respondText("Tenant $tenant tidak dibuka di server ini", status = HttpStatusCode.NotFound)
        return
    }
    respondText(Json.encodeToString(serializer, ambil()), ContentType.Application.Json)
}
