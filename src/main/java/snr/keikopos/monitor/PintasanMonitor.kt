package snr.keikopos.monitor

import java.io.File
import snr.keikopos.desktop.jalankanPowerShell
import snr.keikopos.server.monitor.MonitorServer

/**
 * Autostart eksplisit untuk Windows.
 *
 * Memasang atau melepas pintasan Startup menuju `SolleRo.exe --monitor`, lalu
 * memeriksa bahwa berkas pintasan benar-benar ada di disk sebelum melaporkan
 * berhasil.
 *
 * Pembuatan pintasan (PowerShell + WScript.Shell COM) berjalan sinkron.
 */
object PintasanMonitor {

    /**
     * APPDATA is required because the Startup folder path is built from it.
     */
    fun tersedia(): Boolean = windows() && apData() != null

    fun terpasang(): Boolean {
        val lnk = jalurPintasanSekarang() ?: return false
        // Any error while checking the file is treated as "not installed".
        return runCatching { File(lnk).isFile }.getOrDefault(false)
    }

    /** Pasang autostart. Mengembalikan pesan hasil untuk ditampilkan ke pengguna. */
    fun pasang(): String {
        if (!windows()) return catatDanKembalikan("Autostart hanya tersedia di Windows.", sukses = false)
        val lnk = jalurPintasanSekarang()
            ?: return catatDanKembalikan("Folder Startup tidak ditemukan (APPDATA kosong).", sukses = false)
        val exe = exeAplikasi()
            ?: return catatDanKembalikan(
                "Tidak menemukan SolleRo.exe (user.dir=${System.getProperty("user.dir")}, " +
                    "jpackage=${System.getProperty("jpackage.app-path")}). Jalankan dari aplikasi yang terpasang (MSI).",
                sukses = false
            )
        // The shortcut's working directory is the exe's folder, so relative paths behave the same
        // as a normal launch.
        val kerja = File(exe).parentFile?.absolutePath
            ?: return catatDanKembalikan("Folder aplikasi tidak ditemukan dari $exe.", sukses = false)
        val ikon = ikonAplikasi(kerja)

        return runCatching {
            val (kode, keluaran) = jalankanPowerShell(isiSkripPasang(exe, lnk, ikon, kerja))
            when {
                kode != 0 -> {
                    val det = keluaran.ifBlank { "tanpa keluaran" }
                    "Gagal memasang autostart (PowerShell exit $kode) di $lnk: $det"
                }
                // PowerShell can exit 0 without the file appearing, so the disk is checked again
                // before reporting success.
                !File(lnk).isFile -> {
                    val det = keluaran.ifBlank { "kosong" }
                    "Gagal: perintah selesai tetapi pintasan TIDAK ADA di $lnk (target: $exe, keluaran PowerShell: $det)"
                }
                else -> "Autostart dipasang: $lnk (target: $exe)"
            }
        }.getOrElse { e ->
            "Gagal memasang autostart: ${e::class.simpleName}: ${e.message}"
        }.let { catatDanKembalikan(it, sukses = File(lnk).isFile) }
    }

    /** Lepas autostart. Mengembalikan pesan hasil untuk ditampilkan ke pengguna. */
    fun lepas(): String {
        if (!windows()) return catatDanKembalikan("Autostart hanya tersedia di Windows.", sukses = false)
        val lnk = jalurPintasanSekarang()
            ?: return catatDanKembalikan("Folder Startup tidak ditemukan (APPDATA kosong).", sukses = false)
        return runCatching {
            // When no shortcut exists, PowerShell is skipped entirely and the result is reported
            // as already removed.
            if (File(lnk).isFile) {
                val (kode, keluaran) = jalankanPowerShell(isiSkripLepas(lnk))
                if (kode != 0) {
                    val det = keluaran.ifBlank { "tanpa keluaran" }
                    return@runCatching "Gagal melepas autostart (PowerShell exit $kode) di $lnk: $det"
                }
            }
            if (File(lnk).isFile) "Pintasan masih ada: $lnk" else "Autostart dilepas: $lnk"
        }.getOrElse { e ->
            "Gagal melepas autostart: ${e::class.simpleName}: ${e.message}"
        }.let { catatDanKembalikan(it, sukses = !File(lnk).isFile) }
    }

    /** Catat hasil pasang/lepas ke log sistem monitor, lalu kembalikan pesannya. */
    private fun catatDanKembalikan(pesan: String, sukses: Boolean): String {
        // Logging failures are swallowed so the result message still reaches the user.
        runCatching {
            MonitorServer.catatSistem(
                "Autostart: ${if (sukses) "berhasil" else "gagal"}",
                pesan,
                sukses,
                !sukses
            )
        }
        return pesan
    }

    private fun windows(): Boolean =
        (System.getProperty("os.name") ?: "").startsWith("Windows", ignoreCase = true)

    private fun apData(): String? =
        System.getenv("APPDATA")?.trim()?.takeIf { it.isNotEmpty() }

    private fun jalurPintasanSekarang(): String? =
        jalurPintasan(System.getenv())

    /**
     * Lokasi `SolleRo.exe` dari beberapa sumber: folder kerja JVM, path aplikasi
     * jpackage, proses induk, dan proses sendiri. Kandidat disaring oleh
     * [pilihTargetExe] agar pintasan hanya mengarah ke berkas `.exe` yang bukan
     * runtime Java.
     */
    private fun exeAplikasi(): String? {
        // The order of insertion is the priority order; pilihTargetExe takes the first valid
        // candidate.
        val kandidat = ArrayList<String>(4)
        // Prioritas 1: SolleRo.exe di folder kerja JVM.
        val userDir = System.getProperty("user.dir").orEmpty()
        if (userDir.isNotBlank()) {
            val exe = File(userDir, "SolleRo.exe")
            if (exe.isFile) kandidat.add(exe.absolutePath)
        }
        // Prioritas 2: path aplikasi jpackage.
        System.getProperty("jpackage.app-path")?.takeIf { it.isNotBlank() }?.let { kandidat.add(it) }
        // Prioritas 3-4: proses induk & sendiri — tetap lewat filter pilihTargetExe,
        // sehingga java.exe/javaw.exe tidak terpilih.
        runCatching { ProcessHandle.current().parent().orElse(null)?.info()?.command()?.orElse(null) }
            .getOrNull()?.takeIf { it.isNotBlank() }?.let { kandidat.add(it) }
        // When run from a plain JVM this is java.exe or javaw.exe, which the filter rejects, so
        // the result can be null.
        runCatching { ProcessHandle.current().info().command().orElse(null) }
            .getOrNull()?.takeIf { it.isNotBlank() }?.let { kandidat.add(it) }
        return pilihTargetExe(kandidat)
    }

    private fun ikonAplikasi(kerja: String): String? {
        val kandidat = listOf(
            File(File(kerja, "app"), "sollero.ico"),
            File(kerja, "sollero.ico")
        )
        // The icon is optional; null means the shortcut keeps its default icon.
        return kandidat.firstOrNull { it.isFile }?.absolutePath
    }

}
