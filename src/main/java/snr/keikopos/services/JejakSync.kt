package snr.keikopos.services

import java.io.File
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import snr.keikopos.db.folderData
import snr.keikopos.db.sanitizeTenantFolder

/**
 * Jejak sinkronisasi tenant: kapan tiap entitas terakhir berhasil disinkronkan (epoch ms).
 * Dimuat per email master dan disimpan ke `jejak-sync.json` di folder tenant bila berubah.
 */
object JejakSync {
    private val serializer = MapSerializer(String.serializer(), Long.serializer())
    private var email: String? = null
    private val jejak = mutableMapOf<String, Long>()
    private var berubah = false

    private fun berkas(email: String): File = File(folderData(), "tenant/${sanitizeTenantFolder(email)}/jejak-sync.json")

    /** Muat jejak milik [email] (null/kosong: jejak dikosongkan). */
    @Synchronized
    fun muat(email: String?) {
        this.email = email?.trim()?.takeIf { it.isNotEmpty() }
        jejak.clear()
        berubah = false
        val e = this.email ?: return
        runCatching { Json.decodeFromString(serializer, berkas(e).readText()) }.getOrNull()?.let { jejak.putAll(it) }
    }

    /** Catat [entitas] baru saja berhasil disinkronkan. */
    @Synchronized
    fun tandai(entitas: String, waktu: Long = System.currentTimeMillis()) {
        jejak[entitas] = waktu
        berubah = true
    }

    @Synchronized
    fun terakhir(entitas: String): Long? = jejak[entitas]

    @Synchronized
    fun simpanBilaBerubah() {
        val e = email ?: return
        if (!berubah) return
        val f = berkas(e)
        f.parentFile?.mkdirs()
        f.writeText(Json.encodeToString(serializer, jejak.toMap()))
        berubah = false
    }
}
