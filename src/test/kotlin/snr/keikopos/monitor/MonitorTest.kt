/*
 * Tests the request monitor. One UI test starts the real server on a free port with the recorder
 * running, then checks that client requests reach both the panel and the log database. The other
 * tests pass PeristiwaMonitor lists to the ringkasPerKlien, saringTab and ringkasSalinan helpers,
 * or write to a temporary MonitorLogDb. MonitorLogDb.jalurUntukUji points the log at a temp file
 * and is set back to null in finally blocks, so later tests use the default path.
 */
package snr.keikopos.monitor

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import snr.keikopos.performClick
import snr.keikopos.runComposeUiTest
import io.ktor.client.request.get
import java.io.File
import java.net.ServerSocket
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.isiKasir
import snr.keikopos.server.monitor.ArahMonitor
import snr.keikopos.server.monitor.JenisMonitor
import snr.keikopos.server.monitor.MonitorServer
import snr.keikopos.server.monitor.PeristiwaMonitor
import snr.keikopos.services.ServerManager
import snr.keikopos.tenantBaru

@OptIn(ExperimentalTestApi::class)
class MonitorTest {
    /**
     * Gives each test a new, empty log file.
     */
    private fun logUji(): String = File(Files.createTempDirectory("monitor-uji").toFile(), "monitor.db").path

    /**
     * Builds an incoming client event with a 5 ms duration, marked successful only when the status
     * is below 400.
     */
    private fun klien(waktu: Long, judul: String, klien: String, status: Int = 200) =
        PeristiwaMonitor(waktu, JenisMonitor.KLIEN, ArahMonitor.MASUK, judul, klien = klien, statusHttp = status, durasiMs = 5, sukses = status < 400)

    @Test
    fun theMonitorShowsARequestAClientMadeToTheRunningServer() = runComposeUiTest {
        val email = tenantBaru()
        isiKasir("ani" to "rahasia")
        MonitorLogDb.jalurUntukUji = logUji()
        MonitorWindowManager.buka()
        // The recorder's start-up marks the server state; the server starts after it.
        waitUntil(timeoutMillis = 30_000) { MonitorServer.salinan().any { it.judul == "Monitor aktif" } }
        // Port 0 lets the OS pick a free port, and use closes the socket so the server can bind to
        // it.
        ServerManager.port = ServerSocket(0).use { it.localPort }
        ServerManager.startServer()
        try {
            val http = RepositoryHelper.defaultHttpClient
            runBlocking {
                assertEquals(200, http.get("http://127.0.0.1:${ServerManager.port}/$email/users").status.value)
                // A request for an unknown tenant gets 404. Together with the 200 above, this
                // yields "2 req · 1 gagal".
                assertEquals(404, http.get("http://127.0.0.1:${ServerManager.port}/lain@toko.test/users").status.value)
            }
            setContent { MonitorPanel() }
            waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("GET /$email/users")).fetchSemanticsNodes().isNotEmpty() }
            onNodeWithText("Server aktif · port ${ServerManager.port}").assertExists()
            onNodeWithText("Klien").performClick()
            onNodeWithText("2 req · 1 gagal").assertExists()
            waitUntil(timeoutMillis = 30_000) {
                // The stored entry must carry the 200 status and the loopback client address.
                MonitorLogDb.recent(50, setOf(JenisMonitor.KLIEN)).any { it.judul == "GET /$email/users" && it.statusHttp == 200 && it.klien == "127.0.0.1" }
            }
        } finally {
            ServerManager.stopServer()
            // Restores the default port and stops the monitor pieces, so later tests start from a
            // clean state.
            ServerManager.port = 8080
            MonitorWindowManager.tutup()
            MonitorRecorder.hentikan()
            MonitorLogDb.jalurUntukUji = null
        }
    }

    @Test
    fun aClientSummaryCountsFailuresAndKeepsItsLastSyncApartFromItsLastRequest() {
        val ringkas = ringkasPerKlien(
            listOf(
                klien(1_000, "POST /toko/sync/penjualan", "10.0.0.5 (KASIR-2)"),
                klien(3_000, "GET /toko/users", "10.0.0.5 (KASIR-2)", status = 500),
                klien(2_000, "GET /toko/users", "10.0.0.9"),
            )
        )
        assertEquals(listOf("10.0.0.5 (KASIR-2)", "10.0.0.9"), ringkas.map { it.klien })
        val kasir2 = ringkas.first()
        // The client string is split into IP and the terminal name inside the parentheses.
        assertEquals("10.0.0.5" to "KASIR-2", kasir2.ip to kasir2.terminal)
        assertEquals(2 to 1, kasir2.jumlahPermintaan to kasir2.jumlahGagal)
        // The last request is the failed GET at 3000, while the last sync is the POST to a sync
        // path at 1000.
        assertEquals(3_000L to 1_000L, kasir2.terakhirMs to kasir2.syncTerakhirMs)
    }

    @Test
    fun theSyncTabKeepsOnlySyncEventsWhateverFilterIsChosenAndTheKeywordAlsoSearchesTheClient() {
        val sinkron = PeristiwaMonitor(1, JenisMonitor.SINKRON, ArahMonitor.KELUAR, "Sync selesai", "User 3")
        val daftar = listOf(sinkron, klien(2, "GET /toko/users", "10.0.0.5 (Kasir-2)"))
        // The SYNC tab keeps the SINKRON event even though only KLIEN is selected.
        assertEquals(listOf(sinkron), saringTab(daftar, TabMonitor.SYNC, jenisTerpilih = setOf(JenisMonitor.KLIEN)))
        // The keyword is trimmed and matched regardless of case against the client field, so "
        // kasir-2 " finds "Kasir-2".
        assertEquals(listOf("GET /toko/users"), saringTab(daftar, TabMonitor.LOG, kataKunci = " kasir-2 ").map { it.judul })
        assertEquals(2, saringTab(daftar, TabMonitor.LOG).size)
    }

    @Test
    fun copiedLogHasOneLinePerEventEvenWhenADetailSpansLines() {
        val salinan = ringkasSalinan(
            listOf(
                PeristiwaMonitor(1, JenisMonitor.SISTEM, ArahMonitor.LOKAL, "Tray gagal", "baris satu\r\nbaris dua", sukses = false),
                klien(2, "GET /toko/users", "10.0.0.5", status = 404),
            )
        ).lines()
        // The CRLF in the detail is flattened to a space, so two events give two lines.
        assertEquals(2, salinan.size)
        assertTrue(salinan[0].endsWith("Tray gagal · GAGAL — baris satu baris dua"), salinan[0])
        assertTrue(salinan[1].endsWith("[KLIEN] MASUK GET /toko/users · 10.0.0.5 · 404 · 5ms · GAGAL"), salinan[1])
    }

    @Test
    fun theStoredLogMatchesPercentLiterallyAndCutsLongTitlesToTheColumn() {
        MonitorLogDb.jalurUntukUji = logUji()
        try {
            MonitorLogDb.tambah(klien(1, "GET /promo/diskon-50%", "10.0.0.5"))
            MonitorLogDb.tambah(klien(2, "GET /promo/diskon-500", "10.0.0.5"))
            // The title is 305 characters long, well over the stored limit.
            MonitorLogDb.tambah(klien(3, "GET /" + "x".repeat(300), "10.0.0.5"))
            // If % acted as a wildcard, the "diskon-500" title would match as well.
            assertEquals(listOf("GET /promo/diskon-50%"), MonitorLogDb.recent(kataKunci = "50%").map { it.judul })
            val panjang = MonitorLogDb.recent(kataKunci = "xxx").single().judul
            // Stored titles are cut to 240 characters, including the trailing ellipsis.
            assertEquals(240, panjang.length)
            assertTrue(panjang.endsWith("…"))
        } finally {
            MonitorLogDb.jalurUntukUji = null
        }
    }
}
