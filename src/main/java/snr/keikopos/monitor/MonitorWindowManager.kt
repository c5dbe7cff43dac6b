package snr.keikopos.monitor

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import snr.keikopos.server.monitor.MonitorServer
import snr.keikopos.services.ServerManager

/**
 * Kontrol utama jendela Monitor.
 */
object MonitorWindowManager {

    /** Jendela Monitor sedang terbuka (boleh tersembunyi di tray). */
    var terbuka by mutableStateOf(false)
        private set

    /** Jendela Monitor benar-benar terlihat (bukan sekadar terbuka di belakang tray). */
    var terlihat by mutableStateOf(false)
        private set

    /** Preferensi "selalu di atas"; diingat selama aplikasi hidup. */
    var selaluDiAtas by mutableStateOf(true)

    /** Cara menampilkan kembali jendela utama. */
    var tampilkanJendelaUtama: (() -> Unit)? = null

    /** Cara keluar aplikasi sepenuhnya. */
    var keluarAplikasi: (() -> Unit)? = null

    /**
     * SupervisorJob keeps one failed background task from cancelling later ones.
     */
    private val scopeIo = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun buka() {
        // Pastikan perekam Monitor aktif.
        runCatching { MonitorRecorder.pastikanAktif() }
        // Both flags go true together; the tray is installed afterwards so its menu reflects the
        // new state.
        terbuka = true
        terlihat = true
        runCatching { MonitorTray.pasang() }
        runCatching { MonitorTray.perbaruiMenu() }
    }

    /** Sembunyikan ke tray; hanya bekerja bila tray benar-benar terpasang. */
    fun sembunyikan(): Boolean {
        if (!terbuka) return false
        // Without an installed tray there would be no way to bring the window back, so hiding is
        // refused and false is returned.
        if (!MonitorTray.terpasang()) return false
        terlihat = false
        runCatching { MonitorTray.perbaruiMenu() }
        return true
    }

    fun tutup() {
        terlihat = false
        terbuka = false
        // Only when the sollero.monitor system property equals "1" is the main window shown again
        // after closing.
        runCatching { MonitorTray.lepas() }
        // Mode Monitor mandiri: tampilkan kembali jendela utama setelah Monitor ditutup.
        if (System.getProperty("sollero.monitor") == "1") {
            runCatching { tampilkanJendelaUtama?.invoke() }
        }
    }
    // ── Aksi server dari Monitor ────────────────────────────────────────────

    fun bersihkanLog() {
        runCatching { MonitorServer.kosongkan() }
        // The in-memory log is cleared at once, while the stored log is cleared in the background
        // on the IO scope.
        scopeIo.launch { runCatching { MonitorLogDb.bersihkan() } }
    }

    /**
     * Any exception from isRunning counts as not running.
     */
    fun serverHidup(): Boolean = runCatching { ServerManager.isRunning() }.getOrDefault(false)

    fun jalankanServer() {
        val hasil = runCatching { ServerManager.startServer() }
            .onFailure { println("[Monitor] gagal menjalankan server: ${it::class.simpleName}: ${it.message}") }
        // startServer catches its own start failures (e.g. port in use) and leaves no server, so
        // the outcome is read from the server state.
        val hidup = hasil.isSuccess && serverHidup()
        runCatching {
            MonitorServer.catatServer(
                if (hidup) "Server dijalankan dari Monitor" else "Server gagal dijalankan dari Monitor",
                berhasil = hidup,
                gagal = !hidup,
            )
        }
    }

    fun hentikanServer() {
        runCatching { ServerManager.stopServer() }
            .onFailure { println("[Monitor] gagal menghentikan server: ${it::class.simpleName}: ${it.message}") }
        runCatching {
            MonitorServer.catatServer(
                "Server dihentikan dari Monitor",
                berdampak = "Klien LAN kehilangan koneksi sampai server dinyalakan lagi",
            )
        }
    }

    /** Stop → jeda → start, di Dispatchers.IO. Mengembalikan status sesudahnya. */
    suspend fun mulaiUlangServer(): Boolean {
        withContext(Dispatchers.IO) { runCatching { ServerManager.stopServer() } }
        // The 600 ms pause after stop gives the server time to release before start is attempted;
        // startServer failures are swallowed here, so the returned status is the only signal.
        delay(600)
        withContext(Dispatchers.IO) { runCatching { ServerManager.startServer() } }
        delay(250)
        // Reads the state 250 ms after start, so a server that starts more slowly is reported and
        // logged as a failed restart.
        val hidup = serverHidup()
        runCatching {
            MonitorServer.catatServer(
                if (hidup) "Server dimulai ulang dari Monitor" else "Server gagal dimulai ulang",
                berhasil = hidup,
                gagal = !hidup,
            )
        }
        return hidup
    }
}
