package snr.keikopos

import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths

import snr.keikopos.desktop.PenjualanWindowManager
import snr.keikopos.desktop.RestoOrderWindowManager
import snr.keikopos.services.ServerManager

/**
 * Launcher yang dijalankan ulang setelah update.
 *
 * Jika exe tak ada → tutup saja; versi baru dipasang saat aplikasi dibuka lagi.
 */
const val EXE_LAUNCHER = "SolleRo.exe"
internal const val JEDA_BATAL_UNDUH_MS = 3_000L

/** Penanda proses hasil luncur ulang; nilai `"1"` mencegah luncur ulang berantai. */
internal const val ENV_SUDAH_LUNCUR_ULANG = "SOLLERO_UPDATE_RELAUNCH"

/**
 * Cari `SolleRo.exe` mulai dari [installDir] naik ke folder induknya; berhenti di
 * folder yang memiliki `app\` dan kembalikan path exe di sana (meski belum ada).
 */
internal fun pathExeLauncher(installDir: Path): Path? {
    // The walk ends at the filesystem root, whose parent is null, and then returns null.
    var c: Path? = installDir
    while (c != null) {
        val exe = c.resolve(EXE_LAUNCHER)
        if (Files.isRegularFile(exe)) return exe
        // The path returned here may not exist yet; starting it then throws, which the launch
        // block catches and only logs.
        if (Files.isDirectory(c.resolve("app"))) return c.resolve(EXE_LAUNCHER)
        c = c.parent
    }
    return null
}

/**
 * Hanya bila **pasang benar-benar terjadi**, exe ada, dan proses ini **bukan** hasil
 * luncur ulang (penanda [ENV_SUDAH_LUNCUR_ULANG] bukan `"1"`).
 */
internal fun perluLuncurUlangSetelahPasang(
    updateDiterapkan: Boolean,
    exeAda: Boolean,
    penandaRelaunch: String?,
): Boolean = updateDiterapkan && exeAda && penandaRelaunch != "1"

/**
 * Each cleanup step swallows its own exception, so a failure in one still lets the later steps,
 * the relaunch and keluar run.
 */
fun restartUntukUpdate(keluar: () -> Unit) {
    // Batalkan unduhan latar.
    batalkanUnduhanLatar()

    // Tutup semua jendela Penjualan dan Resto yang masih terbuka.
    try { PenjualanWindowManager.openWindowIds.toList().forEach(PenjualanWindowManager::closeWindow) } catch (_: Exception) {}
    // Closing goes over a copied list of ids, so closing windows cannot disturb the loop.
    try { RestoOrderWindowManager.openWindowIds.toList().forEach(RestoOrderWindowManager::closeWindow) } catch (_: Exception) {}

    // Matikan server bila sedang berjalan.
    try { if (ServerManager.isRunning()) ServerManager.stopServer() } catch (_: Exception) {}

    // Cari exe launcher mulai dari direktori kerja.
    val exe: Path? = try { pathExeLauncher(Paths.get(System.getProperty("user.dir"))) } catch (_: Exception) { null }

    if (exe == null) {
        println("restart: $EXE_LAUNCHER tidak ditemukan — aplikasi ditutup, pasang saat dibuka lagi")
    } else {
        try {
            // Buang penanda luncur ulang dari env yang diwarisi proses baru.
            ProcessBuilder(exe.toAbsolutePath().toString())
                .also { it.environment().remove(ENV_SUDAH_LUNCUR_ULANG) }
                .start()
            println("restart: $EXE_LAUNCHER diluncurkan ulang")
        } catch (ex: Exception) {
            println("restart: gagal meluncurkan ${exe.fileName} (${ex.message})")
        }
    }
    // keluar runs in every case, whether the exe was missing, launched or failed to start.
    keluar()
}
