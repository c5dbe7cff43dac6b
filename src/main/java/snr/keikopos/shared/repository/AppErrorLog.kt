package snr.keikopos.shared.repository

import java.io.File
import java.security.MessageDigest
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import snr.keikopos.BuildKonfig
import snr.keikopos.db.folderData

/**
 * Satu galat yang dilaporkan program. Galat yang sama (lapisan, fungsi, jenis, pesan) berbagi
 * [fingerprint] dan hanya dihitung ([jumlah]); [terkirim] bila sudah dikirim ke server.
 */
@Serializable
data class ErrorEntry(
    val fingerprint: String,
    val layer: String,
    val fungsi: String,
    val pesan: String,
    val kategori: String? = null,
    val jumlah: Int = 1,
    val pertama: Long = 0L,
    val terakhir: Long = 0L,
    val appVersion: String = "",
    val terkirim: Boolean = false,
)

/**
 * Log galat program di perangkat ini (berkas `error-log.json` di folder data), untuk dikirim ke
 * server sebagai log diagnostik. Menyimpan paling banyak [MAKS] galat berbeda, yang terlama dibuang.
 */
object AppErrorLog {
    private const val MAKS = 200
    private val json = Json { ignoreUnknownKeys = true }
    private val serializer = ListSerializer(ErrorEntry.serializer())

    private fun berkas(): File = File(folderData(), "error-log.json")

    private fun baca(): List<ErrorEntry> {
        val f = berkas()
        if (!f.exists()) return emptyList()
        return runCatching { json.decodeFromString(serializer, f.readText()) }.getOrDefault(emptyList())
    }

    private fun tulis(entri: List<ErrorEntry>) {
        berkas().parentFile?.mkdirs()
        berkas().writeText(json.encodeToString(serializer, entri.takeLast(MAKS)))
    }

    private fun sidik(vararg bagian: String?): String =
        MessageDigest.getInstance("SHA-256").digest(bagian.joinToString("|").toByteArray())
            .take(8).joinToString("") { "%02x".format(it) }

    /** Catat galat [pesan] dari [fungsi] di lapisan [layer] ([kategori]: jenis exception). */
    fun lapor(layer: String, fungsi: String, pesan: String, kategori: String? = null) {
        System.err.println("[$layer] $fungsi: $pesan")
        val sekarang = System.currentTimeMillis()
        val fp = sidik(layer, fungsi, kategori, pesan)
        synchronized(this) {
            runCatching {
                val semua = baca()
                val lama = semua.firstOrNull { it.fingerprint == fp }
                val baru = lama?.copy(jumlah = lama.jumlah + 1, terakhir = sekarang, terkirim = false)
                    ?: ErrorEntry(fp, layer, fungsi, pesan, kategori, 1, sekarang, sekarang, BuildKonfig.APP_VERSION)
                tulis(semua.filter { it.fingerprint != fp } + baru)
            }
        }
    }

    /** Galat yang belum terkirim. */
    fun siapKirim(): List<ErrorEntry> = synchronized(this) { baca().filter { !it.terkirim } }

    /** Isi kiriman log diagnostik: galat yang belum terkirim sebagai JSON; kosong bila tidak ada. */
    fun badanUntukKirim(): String {
        val siap = siapKirim()
        return if (siap.isEmpty()) "" else json.encodeToString(serializer, siap)
    }

    /** Tandai galat dengan [fingerprints] sudah terkirim. */
    fun tandaiTerkirim(fingerprints: List<String>) = synchronized(this) {
        val set = fingerprints.toSet()
        tulis(baca().map { if (it.fingerprint in set) it.copy(terkirim = true) else it })
    }
}
