package snr.keikopos.monitor

import java.net.HttpURLConnection
import java.net.URI
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import snr.keikopos.data.SessionManager
import snr.keikopos.server.monitor.MonitorServer
import snr.keikopos.server.monitor.PeristiwaMonitor
import snr.keikopos.services.BackgroundSyncManager
import snr.keikopos.services.ServerManager
import snr.keikopos.shared.repository.SyncTracker

/**
 * Perekam log peristiwa untuk halaman Monitor.
 *
 * Sumber peristiwa:
 *  - **Log server** ([MonitorServer]): didorong lewat pendengar. Callbacknya hanya
 *    melakukan `trySend` nonblocking ke antrean berkapasitas [KAPASITAS_ANTREAN]
 *    (DROP_OLDEST). Bila pengiriman gagal, peristiwa dihitung sebagai dibuang.
 *  - **Sinkronisasi**: polling status [BackgroundSyncManager] tiap 1 dtk (agregat saja).
 *  - **Probe VPS** tiap 30 dtk ([loopProbeVps]) HANYA saat mode LAN, ada sesi
 *    login, dan server lokal berjalan.
 */
object MonitorRecorder {

    /** Id pendengar yang dipasang di [MonitorServer]. */
    private const val ID_PENDENGAR = "db-log"

    /** Kapasitas antrean peristiwa pra-tulis (DROP_OLDEST saat penuh). */
    private const val KAPASITAS_ANTREAN = 1000

    /** Jeda polling status sinkronisasi (ms). */
    private const val JEDA_POLL_SYNC_MS = 1_000L

    /** Jeda probe VPS saat mode LAN aktif + login (ms). */
    private const val JEDA_PROBE_VPS_MS = 30_000L

    /** Timeout koneksi probe VPS (ms). */
    private const val TIMEOUT_PROBE_MS = 5_000

    /** Panjang maksimal pesan error yang disimpan pada detail probe VPS. */
    private const val MAKS_DETAIL_PROBE = 400

    /** Gembok mulai/berhenti perekam. */
    private val kunci = Any()

    /** `true` antara [pastikanAktif] dan [hentikan] (di bawah [kunci]). */
    @Volatile
    private var aktif: Boolean = false

    /** Scope coroutine perekam (dibuat saat mulai, dibatalkan saat berhenti). */
    private var scope: CoroutineScope? = null

    /** Antrean peristiwa pra-tulis. Ada SELAMA aktif (null bila dorman). */
    @Volatile
    private var antrean: Channel<PeristiwaMonitor>? = null

    /** Pembatal langganan pendengar log server (ada SELAMA aktif; null bila dorman). */
    private var pelepasPendengar: (() -> Unit)? = null

    /** Pekerja penulis antrean ke DB log. */
    internal var pekerjaTulis: Job? = null

    /** Pekerja polling status sinkronisasi. */
    private var pekerjaSync: Job? = null

    /** Pekerja probe VPS. */
    private var pekerjaVps: Job? = null

    /** Gerbang inisialisasi DB log untuk pekerja tulis. Di-null-kan saat [bersihkanSumberDaya]. */
    internal var gerbangDb: CompletableDeferred<Unit>? = null

    /** Hitungan peristiwa log yang dibuang karena antrean penuh. */
    private val jumlahDibuang = AtomicLong(0L)

    /** Kunci status VPS terakhir yang dicatat (hindari baris serupa berurutan). */
    private var kunciVpsTerakhir: String? = null

    /** `true` setelah shutdown hook JVM dipasang (sekali per proses, di bawah [kunci]). */
    private var kaitShutdownTerpasang: Boolean = false

    /** `true` bila perekam sedang aktif. */
    fun aktif(): Boolean = aktif

    /**
     * Aktifkan perekam log. Idempoten. Bila gagal, kegagalan dicetak dan sumber
     * daya dibersihkan.
     */
    fun pastikanAktif() {
        synchronized(kunci) {
            if (aktif) return
            aktif = true
            // If start fails halfway, the flag is cleared and everything already created is torn
            // down, so a later call can retry from scratch.
            runCatching { mulai() }.onFailure { e ->
                println("[MonitorRecorder] gagal aktif: ${e::class.simpleName}: ${e.message}")
                aktif = false
                bersihkanSumberDaya()
            }
        }
    }

    /**
     * Matikan perekam: catat berhenti, tutup antrean, tunggu pekerja tulis
     * (maks 2 dtk), lepas sumber daya lalu tutup DB log. Idempoten. Juga
     * dipanggil dari shutdown hook JVM.
     */
    fun hentikan() {
        synchronized(kunci) {
            if (!aktif) return
            aktif = false
            runCatching {
                MonitorServer.catatSistem("Monitor berhenti", "Perekam log dimatikan")
            }.onFailure { e ->
                println("[MonitorRecorder] gagal mencatat berhenti: ${e::class.simpleName}: ${e.message}")
            }
            // Closing the queue lets the writer finish its loop after draining, while new trySend
            // calls from the listener fail and are counted as dropped.
            runCatching { antrean?.close() }
            // Tunggu pekerja tulis selesai (bounded) sebelum menutup DB di bawahnya.
            runCatching { runBlocking { withTimeout(2_000) { pekerjaTulis?.join() } } }
                .onFailure { e ->
                    println("[MonitorRecorder] antrean tidak habis dalam 2 dtk: ${e::class.simpleName}: ${e.message}")
                }
            // Cleanup runs before the log DB is closed so no worker can still be writing when the
            // DB goes away.
            bersihkanSumberDaya()
            runCatching { MonitorLogDb.tutup() }.onFailure { e ->
                println("[MonitorRecorder] gagal menutup DB log: ${e::class.simpleName}: ${e.message}")
            }
        }
    }

    /** Pasang pendengar + nyalakan pekerja. Dipanggil di bawah [kunci]. */
    private fun mulai() {
        // With DROP_OLDEST a full buffer discards the oldest event to make room for the new one.
        val peranti = Channel<PeristiwaMonitor>(
            capacity = KAPASITAS_ANTREAN,
            onBufferOverflow = BufferOverflow.DROP_OLDEST,
        )
        antrean = peranti
        // SupervisorJob keeps one failing worker from cancelling its siblings.
        val cakupan = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        scope = cakupan
        val gerbang = CompletableDeferred<Unit>()
        gerbangDb = gerbang

        // Reset hitungan dibuang & status VPS per sesi.
        jumlahDibuang.set(0L)
        kunciVpsTerakhir = null

        // Callback server cuma trySend nonblocking ke antrean.
        pelepasPendengar = MonitorServer.pasangPendengar(ID_PENDENGAR) { p ->
            val r = antrean?.trySend(p)
            // A null result means the recorder is dormant and the event is ignored without being
            // counted; only a real failure increments the dropped count.
            if (r != null && r.isFailure) {
                val n = jumlahDibuang.incrementAndGet()
                // Prints on the first drop and then every 500 drops, e.g. at 1, 500, 1000, so a
                // slow DB does not flood the console.
                if (n == 1L || n % 500L == 0L) {
                    println("[MonitorRecorder] antrean penuh: $n peristiwa dibuang (DB log lambat?)")
                }
            }
        }

        pekerjaTulis = cakupan.launch { catatPeristiwaDariAntrean(peranti, gerbang) }
        // Siapkan DB log di latar, lalu buka gerbang bagi pekerja tulis.
        cakupan.launch {
            try {
                // The gate is completed even when preparation throws, so the writer is never left
                // waiting on it forever.
                siapkanMonitor()
            } finally {
                gerbangDb?.complete(Unit)
            }
        }
        pekerjaSync = cakupan.launch { loopPollSinkron() }
        pekerjaVps = cakupan.launch { loopProbeVps() }

        runCatching {
            // The hook is registered once per process; it calls hentikan, which returns
            // immediately once inactive.
            if (!kaitShutdownTerpasang) {
                Runtime.getRuntime().addShutdownHook(Thread({ hentikan() }, "monitor-log-shutdown"))
                kaitShutdownTerpasang = true
            }
        }.onFailure { e ->
            println("[MonitorRecorder] shutdown hook gagal dipasang: ${e::class.simpleName}: ${e.message}")
        }
    }

    /**
     * Lepas pendengar, antrean, gerbang, pekerja, & scope (tanpa drain — dipakai
     * juga di jalur gagal-start). Dipanggil di bawah [kunci].
     */
    private fun bersihkanSumberDaya() {
        // The field is cleared before the release callback runs, so a second cleanup never invokes
        // it again.
        val pelepas = pelepasPendengar
        pelepasPendengar = null
        runCatching { pelepas?.invoke() }
        runCatching { antrean?.close() }
        antrean = null
        // Cancelling the gate releases a writer still waiting for DB preparation.
        runCatching { gerbangDb?.cancel() }
        gerbangDb = null
        runCatching { pekerjaTulis?.cancel() }
        runCatching { pekerjaSync?.cancel() }
        runCatching { pekerjaVps?.cancel() }
        pekerjaTulis = null; pekerjaSync = null; pekerjaVps = null
        runCatching { scope?.cancel() }
        scope = null
    }

    /**
     * Polling status sinkronisasi: catat mulai, progres berkala (tiap ~10 dtk)
     * selama sync berjalan, lalu selesai/gagal. Hanya agregat.
     * [CancellationException] dilempar ulang agar pekerja benar-benar berhenti.
     */
    suspend fun loopPollSinkron() {
        // Holds the timestamp of the last reported result, so the same result is logged only once.
        var capTerakhir = 0L
        var sedangTerekamMulai = false
        var detakTerakhir = 0L
        while (coroutineContext.isActive) {
            try {
                val sedangSync = BackgroundSyncManager.isSyncing.value
                if (sedangSync && !sedangTerekamMulai) {
                    sedangTerekamMulai = true
                    // Resetting to 0 makes the first progress line appear on the next poll after
                    // the start line.
                    detakTerakhir = 0L
                    MonitorServer.catatSinkron(
                        "Sync dimulai",
                        "Menunggu siklus selesai (dorong/tarik data)",
                    )
                }
                if (sedangSync) {
                    val sekarang = System.currentTimeMillis()
                    // Progress is logged at most once per 10 seconds; with a 1 second poll that is
                    // about every tenth iteration.
                    if (sekarang - detakTerakhir >= 10_000L) {
                        detakTerakhir = sekarang
                        val progres = runCatching {
                            BackgroundSyncManager.syncProgress.value
                        }.getOrNull()
                        if (progres != null) {
                            MonitorServer.catatSinkron(
                                "Sync berjalan",
                                "${progres.completedCount}/${progres.totalCount} langkah" +
                                    (if (progres.currentEntity.isNotBlank()) " · ${progres.currentEntity}" else ""),
                            )
                        }
                    }
                }
                val hasil = BackgroundSyncManager.lastSyncResult.value
                // A result is only reported once sync has stopped, and only when its timestamp
                // differs from the last reported one.
                if (!sedangSync && hasil != null && hasil.timestamp != capTerakhir) {
                    capTerakhir = hasil.timestamp
                    // Clearing this allows the next sync run to log its own start line.
                    sedangTerekamMulai = false
                    MonitorServer.catatSinkron(
                        if (hasil.success) "Sync selesai" else "Sync gagal",
                        susunDetailSinkron(hasil.message),
                        hasil.success,
                        !hasil.success,
                    )
                }
            } catch (e: CancellationException) {
                // Cancellation must be rethrown; swallowing it would keep the loop running after
                // stop.
                throw e // jangan tertelan — hentikan monitor harus benar-benar berhenti
            } catch (e: Exception) {
                println("[MonitorRecorder] poll sync gagal: ${e::class.simpleName}: ${e.message}")
            }
            // The delay sits outside the try block, so a failed poll still waits a full interval
            // before retrying.
            delay(JEDA_POLL_SYNC_MS)
        }
    }

    /**
     * Susun detail peristiwa selesai-sinkron: pesan hasil (di-trim) lalu
     * ringkasan [SyncTracker.summary] bila tersedia. Bagian kosong dilewati.
     */
    private fun susunDetailSinkron(pesan: String): String = buildString {
        if (pesan.isNotBlank()) append(pesan.trim())
        // A failure reading the summary is treated as an empty summary, so the detail still holds
        // the message.
        val ringkasan = runCatching { SyncTracker.summary }.getOrDefault("")
        if (ringkasan.isNotBlank()) {
            // The separator is added only when a message precedes it, e.g. "ok · 3 tables", or
            // just "3 tables".
            if (isNotEmpty()) append(" · ")
            append(ringkasan)
        }
    }

    /** Probe VPS tiap [JEDA_PROBE_VPS_MS] bila [patutProbeVps]. */
    suspend fun loopProbeVps() {
        while (coroutineContext.isActive) {
            try {
                // Conditions are re-checked every cycle, so probing starts and stops as mode,
                // login or server state change.
                if (patutProbeVps()) probeVps()
            } catch (e: CancellationException) {
                throw e // jangan tertelan — hentikan monitor harus benar-benar berhenti
            } catch (e: Exception) {
                println("[MonitorRecorder] probe VPS gagal: ${e::class.simpleName}: ${e.message}")
            }
            // The next probe waits 30 seconds even after an exception.
            delay(JEDA_PROBE_VPS_MS)
        }
    }

    /** `true` bila ada sesi login. */
    private fun adaSesiLogin(): Boolean = !SessionManager.instance.muEmail.isNullOrBlank()

    /** `true` bila ada sesi login, sedang mode LAN, dan server lokal berjalan. */
    private fun patutProbeVps(): Boolean =
        adaSesiLogin() &&
            SessionManager.instance.operationMode == "LOCAL_LAN" &&
            ServerManager.isRunning()

    /**
     * Uji keterjangkauan VPS pakai `HttpURLConnection` dengan timeout
     * [TIMEOUT_PROBE_MS]. HTTP 2xx = sehat. Baris hanya dicatat saat status berubah.
     */
    private fun probeVps() {
        val alamat = snr.keikopos.services.BaseUrl.hitungRootUrl("CLOUD_VPS", "") + "/api/health"
        val mulai = System.currentTimeMillis()
        var koneksi: HttpURLConnection? = null
        try {
            koneksi = (URI.create(alamat).toURL().openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"
                connectTimeout = TIMEOUT_PROBE_MS
                readTimeout = TIMEOUT_PROBE_MS
                setRequestProperty("Accept", "application/json")
                instanceFollowRedirects = true
            }
            // Reading the response code performs the request; connection failures and timeouts
            // throw here and are handled in the catch block.
            val kode = koneksi.responseCode
            // Tutup aliran respons; bila gagal, tutup aliran error.
            runCatching { koneksi.inputStream?.close() }
                .recoverCatching { koneksi.errorStream?.close() }
            val latensi = System.currentTimeMillis() - mulai
            // Only 2xx counts as healthy; redirects are followed first, so the final code is
            // judged.
            val sehat = kode in 200..299
            val kunci = if (sehat) "sehat" else "kode:$kode"
            // Skips logging when the status key matches the last one, so a steady state produces
            // one line, not one per 30 seconds.
            if (kunci == kunciVpsTerakhir) return // tidak berubah → tak perlu baris baru
            kunciVpsTerakhir = kunci
            MonitorServer.catatVps(
                if (sehat) "VPS sehat ($kode)" else "VPS menjawab $kode",
                alamat,
                sehat,
                latensi,
            )
        } catch (e: Exception) {
            // Tidak terjangkau — catat sekali per transisi, bukan tiap poll.
            if (kunciVpsTerakhir != "putus") {
                // The "putus" key also makes a later healthy reply log again, because it differs
                // from "sehat".
                kunciVpsTerakhir = "putus"
                MonitorServer.catatVps(
                    "VPS tidak terjangkau",
                    "$alamat · ${e::class.simpleName}: ${e.message.orEmpty().take(MAKS_DETAIL_PROBE)}",
                    false,
                    null,
                )
            }
        } finally {
            // Disconnect runs on every path, including the early return for an unchanged status.
            runCatching { koneksi?.disconnect() }
        }
    }
}
