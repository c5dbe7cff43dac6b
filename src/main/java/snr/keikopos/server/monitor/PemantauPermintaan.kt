/*
 * Connects the Ktor request lifecycle to `MonitorServer`. Each call is stamped with `nanoTime`
 * when it starts, and once the response is sent, the method, path, client identity, status and
 * elapsed milliseconds are logged. The server-ready and stopping events record the alive state and
 * the port.
 */
package snr.keikopos.server.monitor

import io.ktor.server.application.ApplicationStopping
import io.ktor.server.application.ServerReady
import io.ktor.server.application.createApplicationPlugin
import io.ktor.server.application.hooks.MonitoringEvent
import io.ktor.server.application.hooks.ResponseSent
import io.ktor.server.plugins.origin
import io.ktor.server.request.httpMethod
import io.ktor.server.request.path
import io.ktor.util.AttributeKey
import kotlinx.coroutines.launch

/** Header opsional yang membawa terminal klien ke log Monitor. */
const val HEADER_TERMINAL = "X-Terminal-Id"

/**
 * Holds the start time of each call in its attributes.
 */
private val MULAI_PERMINTAAN = AttributeKey<Long>("PemantauPermintaan.mulai")

/**
 * Plugin server LAN: tiap permintaan yang sudah dijawab dicatat ke [MonitorServer] (klien,
 * metode + jalur, status, durasi), begitu pula server siap (dengan port nyatanya) dan berhenti.
 */
val PemantauPermintaan = createApplicationPlugin("PemantauPermintaan") {
    // Shared by both lifecycle handlers, so the stopping event reports the port found at ready. It
    // stays 0 if that port was never resolved.
    var port = 0
    onCall { call -> call.attributes.put(MULAI_PERMINTAAN, System.nanoTime()) }
    on(ResponseSent) { call ->
        val mulai = call.attributes.getOrNull(MULAI_PERMINTAAN) ?: return@on
        MonitorServer.catatPermintaan(
            metode = call.request.httpMethod.value,
            jalur = call.request.path(),
            klien = identitasKlien(call.request.origin.remoteAddress, call.request.headers[HEADER_TERMINAL].orEmpty()),
            statusHttp = call.response.status()?.value,
            durasiMs = (System.nanoTime() - mulai) / 1_000_000,
        )
    }
    on(MonitoringEvent(ServerReady)) {
        // `resolvedConnectors` is a suspending call, so it runs in a coroutine.
        application.launch {
            // Uses the first connector only, or 0 if there is none.
            port = application.engine.resolvedConnectors().firstOrNull()?.port ?: 0
            MonitorServer.tandaiServerHidup(true, port)
            MonitorServer.catatServer("Server aktif di port $port")
        }
    }
    on(MonitoringEvent(ApplicationStopping)) {
        MonitorServer.tandaiServerHidup(false, port)
        MonitorServer.catatServer("Server berhenti", "Klien LAN tidak terlayani sampai server dinyalakan lagi")
    }
}
