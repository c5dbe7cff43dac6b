package snr.keikopos.services

import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.header
import io.ktor.http.HttpHeaders
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.maintenance.databaseLokalKosong

/**
 * Jika DB lokal MASIH kosong dan mode operasi bukan STAND_ALONE, ambil seluruh DB tenant
 * dari server untuk [email], dengan progress yang ditampilkan lewat [status].
 * Jika DB sudah berisi → tidak melakukan apa-apa. Idempoten per-email: tidak dicoba ulang
 * untuk email yang sama.
 */
object AutoSalinDb {

    /** Progress salin database lokal dari server. */
    data class StatusSalin(
        val pesan: String,
        val diterima: Long = 0L,
        val total: Long = -1L
    ) {
        /** Fraksi 0f..1f bila ukuran total diketahui, null = tak tentu. */
        fun persen(): Float? = if (total > 0L) (diterima.toFloat() / total.toFloat()).coerceIn(0f, 1f) else null
    }

    private val _status = MutableStateFlow<StatusSalin?>(null)
    val status: StateFlow<StatusSalin?> = _status.asStateFlow()

    /** Ukuran byte → teks MB 1 desimal (dipotong) dengan koma ("12,3 MB"). */
    fun ukuranTeks(byte: Long): String {
        val mb = byte / (1024.0 * 1024.0)
        // Truncates rather than rounds, for example 12.38 MB becomes 123 / 10.0 = 12.3, shown as
        // "12,3 MB".
        val disepuluh = (mb * 10).toLong() / 10.0
        return "${disepuluh.toString().replace('.', ',')} MB"
    }

    @Volatile
    private var terakhirDicoba: String? = null

    /**
     * Cek & salin SEKALI per-email. Return HasilTransfer bila penyalinan dijalankan (berhasil
     * maupun gagal). null = email kosong / mode STAND_ALONE / sudah pernah dicoba / tanpa token /
     * DB lokal tidak kosong / gagal memeriksa isi DB lokal.
     */
    suspend fun salinJikaLokalKosong(
        email: String,
        baseUrl: String,
        operationMode: String = SessionManager.getInstance().operationMode
    ): DatabaseTransferService.HasilTransfer? {
        if (email.isBlank()) return null
        if (operationMode == "STAND_ALONE") return null
        // Only the last attempted email is kept, so switching A → B → A allows A to be tried
        // again.
        if (terakhirDicoba == email) return null
        val token = SessionManager.getInstance().jwtToken
        if (token.isNullOrBlank()) return null
        val kosong = try {
            databaseLokalKosong(DatabaseHelper.database)
        } catch (e: Exception) {
            println("[AutoSalinDb] gagal memeriksa isi DB lokal: ${e.message}")
            return null
        }
        if (!kosong) return null
        // The email is recorded only after every guard passes, so a blank token or a failed
        // emptiness check can be retried for the same email; once copying starts, it is never
        // retried even if it fails.
        terakhirDicoba = email
        println("[AutoSalinDb] DB lokal kosong → mengambil database tenant dari server ($email)")
        _status.value = StatusSalin("Mengambil data awal dari server...")

        // Client sendiri dengan timeout panjang untuk unduhan database yang besar.
        val client = HttpClient {
            install(HttpTimeout) {
                connectTimeoutMillis = 30_000
                socketTimeoutMillis = 120_000
                // The whole request may run ten minutes, while any two minutes of socket silence
                // still abort it.
                requestTimeoutMillis = 600_000
            }
            defaultRequest {
                // Read per request instead of reusing the checked token, so a token refreshed
                // during the download is still sent.
                SessionManager.getInstance().jwtToken?.takeIf { it.isNotBlank() }
                    ?.let { header(HttpHeaders.Authorization, "Bearer $it") }
            }
        }
        // Starts at -100 so the first report with a known total always differs and is published.
        var persenTerakhir = -100
        var reportTerakhirMs = 0L
        try {
            val hasil = DatabaseTransferService.unduhDanGanti(email, baseUrl, client) { diterima, total ->
                // Perbarui status hanya bila persen berubah, total tak diketahui, atau sudah lewat 1 detik.
                val persen = if (total > 0L) ((diterima * 100L) / total).toInt() else -1
                val skrg = System.currentTimeMillis()
                // With an unknown total, persen is -1, so every callback updates the status
                // without throttling.
                if (persen < 0 || persen != persenTerakhir || skrg - reportTerakhirMs >= 1000L) {
                    persenTerakhir = persen
                    reportTerakhirMs = skrg
                    val pesan = if (total > 0L) {
                        "Mengunduh data awal dari server ${ukuranTeks(diterima)} / ${ukuranTeks(total)} ($persen%)"
                    } else {
                        "Mengunduh data awal dari server ${ukuranTeks(diterima)}"
                    }
                    _status.value = StatusSalin(pesan, diterima, total)
                }
            }
            println("[AutoSalinDb] ${hasil.pesan}")
            return hasil
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            println("[AutoSalinDb] gagal menyalin DB: ${e::class.simpleName}: ${e.message}")
            // Failures become a HasilTransfer with false instead of propagating, matching the
            // documented "run but failed" result.
            return DatabaseTransferService.HasilTransfer(
                false,
                "Gagal menyalin DB dari server: ${e.message ?: e::class.simpleName ?: "tidak diketahui"}"
            )
        } finally {
            // Sembunyikan progress, baik berhasil maupun gagal.
            _status.value = null
            try { client.close() } catch (e: Exception) {
                println("[AutoSalinDb] gagal menutup client: ${e.message}")
            }
        }
    }
}
