package snr.keikopos.util

import java.io.File
import java.time.LocalDateTime
import snr.keikopos.db.folderData

/** Catat satu baris `[tag] pesan` ke `~/.sollero/app.log`; gagal menulis diabaikan. */
fun logToFile(tag: String, pesan: String) {
    runCatching {
        val berkas = File(folderData(), "app.log")
        berkas.parentFile?.mkdirs()
        berkas.appendText("${LocalDateTime.now()}  [$tag] $pesan${System.lineSeparator()}")
    }
}
