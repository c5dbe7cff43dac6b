package snr.keikopos.shared.repository

import java.io.File
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import snr.keikopos.BuildKonfig
import snr.keikopos.data.SessionManager
import snr.keikopos.db.folderData

/** Satu baris log aktivitas operator di perangkat ini. */
@Serializable
data class AksiEntry(
    val aksi: String,
    val entity: String = "",
    val kunci: String = "",
    val n: Int = 0,
    val user: String = "",
    val ket: String = "",
    val waktu: Long = System.currentTimeMillis(),
    val perangkat: String = "",
    val terminal: String = "",
    val mode: String = "",
    val appVersion: String = "",
    val terkirim: Boolean = false,
    /** Kunci baris di daftar log; baris lama tanpa id mendapat id baru saat dibaca. */
    val id: String = java.util.UUID.randomUUID().toString(),
)

/**
 * Log aktivitas operator (jual/beli/void/hapus master/sensitif) di perangkat ini, satu baris JSON
 * per aksi di berkas `aksi.log` folder data.
 */
object AksiLog {
    // Defaults are written too: waktu's default is the clock, so it is left out whenever it equals it.
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    private fun berkas(): File = File(folderData(), "aksi.log")

    /** Catat satu aksi; [detail], [status] dan [pesan] digabung ke keterangan. */
    fun catat(
        aksi: String,
        entity: String,
        kunci: String = "",
        n: Int = 0,
        detail: String = "",
        status: String = "",
        pesan: String = "",
    ) {
        val sm = SessionManager.getInstance()
        val entri = AksiEntry(
            aksi = aksi,
            entity = entity,
            kunci = kunci,
            n = n,
            user = sm.userName ?: sm.muEmail.orEmpty(),
            ket = listOf(detail, status, pesan).filter { it.isNotBlank() }.joinToString(" · "),
            mode = sm.operationMode,
            appVersion = BuildKonfig.APP_VERSION,
        )
        synchronized(this) {
            berkas().parentFile?.mkdirs()
            berkas().appendText(json.encodeToString(AksiEntry.serializer(), entri) + "\n")
        }
    }

    /** Awal satu fase panjang; kembalian dipakai [faseSelesai] untuk menghitung lamanya. */
    fun faseMulai(nama: String, detail: String = ""): Long {
        catat(nama, "Fase", detail = "mulai $detail".trim())
        return System.currentTimeMillis()
    }

    fun faseBerjalan(nama: String, detail: String, n: Long = 0) {
        catat(nama, "Fase", n = n.coerceAtMost(Int.MAX_VALUE.toLong()).toInt(), detail = detail)
    }

    fun faseSelesai(nama: String, token: Long, hasil: String, n: Long = 0) {
        catat(
            nama, "Fase", n = n.coerceAtMost(Int.MAX_VALUE.toLong()).toInt(),
            detail = "$hasil (${System.currentTimeMillis() - token} ms)",
        )
    }

    /** Semua entri, terbaru dulu. */
    fun semua(): List<AksiEntry> = synchronized(this) {
        val f = berkas()
        if (!f.exists()) return emptyList()
        f.readLines().filter { it.isNotBlank() }
            .mapNotNull { runCatching { json.decodeFromString(AksiEntry.serializer(), it) }.getOrNull() }
            .reversed()
    }
}

/** Entri yang cocok dengan [cari] (aksi/entitas/kunci/user/keterangan) beserta seluruh log. */
fun cariAksi(cari: String): Pair<List<AksiEntry>, List<AksiEntry>> {
    val semua = AksiLog.semua()
    val q = cari.trim()
    if (q.isEmpty()) return semua to semua
    return semua.filter { e ->
        listOf(e.aksi, e.entity, e.kunci, e.user, e.ket).any { it.contains(q, ignoreCase = true) }
    } to semua
}
