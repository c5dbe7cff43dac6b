package snr.keikopos

import java.io.File
import java.net.URI
import java.nio.file.FileSystemException
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.time.LocalDateTime
import kotlin.concurrent.thread
import kotlin.jvm.internal.Ref
import org.update4j.Configuration
import org.update4j.service.UpdateHandler
import snr.keikopos.data.AppSettingService
import snr.keikopos.db.folderData

/**
 * Setelan mesin: alamat `config.xml` update4j (hasil ConfigGenerator), `http://…` atau `file:…`.
 * Kosong = aplikasi tidak memeriksa update.
 */
const val KUNCI_URL_UPDATE = "update_url"

/** Jembatan ke unduhan sementara update4j: berkas baru ditaruh di [tempDir], dipasang saat luncur ulang. */
object UpdateTempBridge {
    @Suppress("DEPRECATION")
    fun unduh(config: Configuration, tempDir: Path, handler: UpdateHandler): Boolean =
        config.updateTemp(tempDir, handler)
}

/**
 * Baca konfigurasi update dari [urlConfig]; bila ada berkas yang berubah, unduh ke folder
 * [TEMP_UPDATE_DIR_NAMA] di [installDir]. Kemajuan dan hasilnya tampil di [StateUnduhanUpdate].
 * `true` bila update sudah terunduh dan siap dipasang.
 */
fun periksaDanUnduhUpdate(urlConfig: String, installDir: Path = Paths.get(System.getProperty("user.dir"))): Boolean {
    StateUnduhanUpdate.mulai()
    val gagal = Ref.BooleanRef()
    val handler = UnduhUpdateHandler(gagal, installDir)
    val perluUpdate = try {
        val config = URI(urlConfig).toURL().openStream().reader().use { Configuration.read(it) }
        if (config.requiresUpdate()) config else null
    } catch (e: Exception) {
        handler.failed(e)
        return false
    }
    if (perluUpdate == null) {
        StateUnduhanUpdate.tutup()
        return false
    }
    return updateTempDenganHandler(perluUpdate, installDir.resolve(TEMP_UPDATE_DIR_NAMA), handler) && !gagal.element
}

@Volatile
private var unduhanLatar: Thread? = null

/** Periksa dan unduh update di latar bila setelan [KUNCI_URL_UPDATE] terisi. */
fun mulaiUnduhanLatar() {
    unduhanLatar = thread(isDaemon = true, name = "unduh-update") {
        val url = AppSettingService().getItem(KUNCI_URL_UPDATE)?.trim().orEmpty()
        if (url.isNotEmpty()) periksaDanUnduhUpdate(url)
    }
}

/** Hentikan unduhan latar; menunggu paling lama [JEDA_BATAL_UNDUH_MS]. */
fun batalkanUnduhanLatar() {
    val t = unduhanLatar ?: return
    t.interrupt()
    t.join(JEDA_BATAL_UNDUH_MS)
    unduhanLatar = null
}

/** Galat karena berkas sedang dipakai proses lain (sharing violation Windows), di rantai sebab mana pun. */
fun adalahSharingViolation(t: Throwable): Boolean =
    generateSequence(t) { it.cause }.any { e ->
        e is FileSystemException && listOfNotNull(e.reason, e.message).any {
            it.contains("used by another process", ignoreCase = true) || it.contains("sharing violation", ignoreCase = true)
        }
    }

/** Pustaka native (.dll/.so/.dylib) di `app/` [installDir]: berkas yang dikunci aplikasi yang sedang jalan. */
fun berkasNativeTerkunci(installDir: Path): List<String> {
    val app = installDir.resolve("app")
    if (!Files.isDirectory(app)) return emptyList()
    return Files.list(app).use { s ->
        s.map { it.fileName.toString() }
            .filter { n -> listOf(".dll", ".so", ".dylib").any { n.endsWith(it, ignoreCase = true) } }
            .sorted().toList()
    }
}

fun pesanBerkasTerkunci(berkas: List<String>): String = buildString {
    append("Gagal mengunduh update: berkas program sedang dipakai proses lain")
    if (berkas.isNotEmpty()) append(" (").append(berkas.joinToString(", ")).append(")")
    append(". Tutup semua jendela aplikasi lalu coba lagi.")
}

/** Catat ke `~/.sollero/update.log`. */
internal fun log(pesan: String) {
    val berkas = File(folderData(), "update.log")
    berkas.parentFile?.mkdirs()
    berkas.appendText(LocalDateTime.now().toString() + "  " + pesan + System.lineSeparator())
}
