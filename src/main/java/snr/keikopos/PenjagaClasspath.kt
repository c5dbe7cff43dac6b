/*
 * Reads the app.classpath line of SolleRo.cfg text and reduces each entry to a bare file name, so
 * the classpath can be checked against the app folder. Those names feed the checks for missing
 * jars, the restore of SolleRo.cfg from its backup, and the split of app-folder files into active
 * and stale ones. Most helpers are pure functions over strings and collections. The others read
 * files under appDir, and one writes SolleRo.cfg. The rest builds the user-facing Indonesian
 * messages and readable size and percent values.
 */
package snr.keikopos

import java.io.File
import java.nio.file.Path
import org.update4j.Configuration
import org.update4j.service.UpdateHandler

const val PENANDA_JAR_KUNCI = "composeApp-jvm"
const val CFG_CADANGAN_NAMA = "SolleRo.cfg.bak"
const val TEMP_UPDATE_DIR_NAMA = "update-sementara"

fun jarClasspathDariCfg(isiCfg: String): List<String> {
    // Only the first line whose trimmed start is app.classpath= counts, and without one the result
    // is empty. For example, app.classpath=lib\a.jar;b.jar gives [a.jar, b.jar]. Entries are split
    // on both the platform path separator and ';', and backslashes are normalised before the name
    // after the last slash is kept.
    val lineClasspath = isiCfg.lineSequence().firstOrNull { it.trimStart().startsWith("app.classpath=") } ?: return emptyList()
    return lineClasspath.substringAfter('=')
        .split(java.io.File.pathSeparatorChar, ';')
        .map { it.trim() }
        .filter { it.isNotEmpty() }
        .map { it.replace('\\', '/').substringAfterLast('/') }
        .filter { it.isNotEmpty() }
}

/**
 * Only .jar entries are checked, each resolved directly under appDir with any folder part already
 * dropped.
 */
fun jarHilangDariCfg(isiCfg: String, appDir: File): List<BerkasHilang> = jarClasspathDariCfg(isiCfg)
    .filter { it.endsWith(".jar", ignoreCase = true) }
    .filter { !File(appDir, it).isFile }
    .map { BerkasHilang(it, File(appDir, it).absolutePath) }

fun namaJarDariDaftar(paths: Collection<String>): Set<String> = paths
    .map { it.replace('\\', '/').substringAfterLast('/') }
    .filter { it.endsWith(".jar", ignoreCase = true) }
    .toSet()

/**
 * Duplicates are removed before the file checks, so each missing jar is reported once.
 */
fun berkasConfigHilang(paths: Collection<String>, appDir: File): List<BerkasHilang> = paths
    .map { it.replace('\\', '/').substringAfterLast('/') }
    .filter { it.endsWith(".jar", ignoreCase = true) }
    .distinct()
    .filter { !File(appDir, it).isFile }
    .map { BerkasHilang(it, File(appDir, it).absolutePath) }

/**
 * Any exception, such as a failed read or write, yields false.
 */
fun pulihkanCfgCadangan(appDir: File): Boolean { return try {
    val cadangan = File(appDir, CFG_CADANGAN_NAMA)
    if (!cadangan.isFile) return false
    val isi = cadangan.readText()
    // The backup overwrites SolleRo.cfg only if every jar it lists exists. Otherwise the current
    // config is left untouched.
    if (jarHilangDariCfg(isi, appDir).isNotEmpty()) return false
    File(appDir, "SolleRo.cfg").writeText(isi)
    true
} catch (e: Exception) {
    false
} }

/**
 * Case-insensitive substring match, so a versioned name that contains the marker also counts.
 */
fun jarKunciHilang(daftarHilang: List<String>): Boolean = daftarHilang.any { it.contains(PENANDA_JAR_KUNCI, ignoreCase = true) }

fun pesanInstalasiTidakLengkap(namaJarHilang: List<String>): String {
    val daftar = namaJarHilang.joinToString("\n") { "  • $it" }
    return buildString {
        appendLine("Instalasi SolleRo tidak lengkap — berkas inti aplikasi tidak ditemukan.")
        appendLine()
        appendLine("Yang hilang:")
        appendLine(daftar)
        appendLine()
        appendLine("Aplikasi tidak bisa dibuka dengan berkas ini.")
        appendLine()
        appendLine("Langkah perbaikan: jalankan scripts/Pasang-Update-PC.ps1 di PC ini, atau")
        appendLine("pasang ulang SolleRo. Kalau tetap gagal, laporkan berkas logs/launcher.log.")
    }
}

fun pesanJarHilang(hilang: List<BerkasHilang>): String {
    val daftar = hilang.joinToString("\n") { "  • ${it.nama}" }
    return buildString {
        appendLine("Aplikasi ini belum selesai diperbarui.")
        appendLine()
        appendLine("Update terakhir terhenti di tengah jalan, jadi ${hilang.size} berkas program hilang:")
        appendLine(daftar)
        appendLine()
        appendLine("SolleRo dicoba dijalankan dengan berkas yang tersisa. Kalau gagal, buka")
        appendLine("aplikasi sekali lagi — launcher akan memperbaiki sendiri berkas yang kurang.")
    }
}

/** Persen terbaca dari pecahan 0.0..1.0 (NaN → 0). Pure. */
fun persenDariPecahan(frac: Float): Int =
    if (frac.isNaN()) 0 else (frac * 100f).toInt().coerceIn(0, 100)

/** Ukuran berkas terbaca — `845 B`, `124,7 KB`, `4,2 MB`, `3,1 GB`. Pure. */
fun ukuranTerbaca(bytes: Long): String = when {
    // The thresholds are powers of 1024 with one decimal. For example, 127693 bytes is 124.7 KiB,
    // which the dot-to-comma swap turns into 124,7 KB.
    bytes < 1024L -> "$bytes B"
    bytes < 1024L * 1024L -> "${"%.1f".format(bytes / 1024.0)}".replace('.', ',') + " KB"
    bytes < 1024L * 1024L * 1024L -> "${"%.1f".format(bytes / (1024.0 * 1024.0))}".replace('.', ',') + " MB"
    else -> "${"%.1f".format(bytes / (1024.0 * 1024.0 * 1024.0))}".replace('.', ',') + " GB"
}

/** Folder hasil unduh update sementara. */
fun adalahFolderUpdateSementara(namaFolder: String): Boolean = namaFolder == TEMP_UPDATE_DIR_NAMA

/**
 * Kumpulkan nama berkas yang AKTIF dipakai aplikasi dari isi SolleRo.cfg. Pure.
 * `null`/kosong → himpunan kosong.
 */
fun berkasAktifDariCfg(isiCfg: String?): Set<String> =
    if (isiCfg.isNullOrBlank()) emptySet() else jarClasspathDariCfg(isiCfg).toSet()

/** Kandidat kebersihan = berkas di app/ yang TIDAK termasuk himpunan aktif. Pure. */
fun saringBerkasAktif(daftar: List<File>, aktif: Set<String>): List<File> =
    daftar.filterNot { it.name in aktif }

/**
 * Jar basi = berkas yang ada di APP tapi tidak aktif di CFG terpasang. Pure.
 * CFG terpasang null/kosong atau tanpa classpath ⇒ emptyList.
 */
fun jarBasiMenurutCfgTerpasang(cfgTerpasang: String?, adaDiApp: Collection<String>): List<String> {
    // Returns nothing when there is no config or no classpath, so no file is flagged as stale
    // without a known active set.
    if (cfgTerpasang.isNullOrBlank()) return emptyList()
    val aktif = jarClasspathDariCfg(cfgTerpasang)
    if (aktif.isEmpty()) return emptyList()
    // Names must match classpath entries exactly. With [a.jar] active, the list [a.jar, old.jar]
    // yields [old.jar].
    return adaDiApp.filterNot { it in aktif }
}

fun updateTempDenganHandler(config: Configuration, tempDir: Path, handler: UpdateHandler): Boolean =
    UpdateTempBridge.unduh(config, tempDir, handler)
