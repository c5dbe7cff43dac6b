package snr.keikopos.server.monitor

import java.util.concurrent.atomic.AtomicLong

/** Golongan peristiwa di Monitor (urut seperti filter panel). */
enum class JenisMonitor { KLIEN, SINKRON, VPS, SERVER, SISTEM }

/** Arah peristiwa dilihat dari host: permintaan masuk dari klien, panggilan keluar, atau kejadian di mesin ini. */
enum class ArahMonitor { MASUK, KELUAR, LOKAL }

/** Satu baris log Monitor. [id] 0 = belum punya nomor (cincin memberi nomor urut, DB log memberi id-nya sendiri). */
data class PeristiwaMonitor(
    val waktuMs: Long,
    val jenis: JenisMonitor,
    val arah: ArahMonitor,
    val judul: String,
    val detail: String = "",
    val klien: String = "",
    val statusHttp: Int? = null,
    val durasiMs: Long? = null,
    val sukses: Boolean = true,
    val penting: Boolean = false,
    val id: Long = 0L,
)

/** Keadaan server saat ini untuk kepala jendela Monitor. */
data class StatistikMonitor(
    val serverHidup: Boolean,
    val port: Int,
    val jumlahPermintaan: Long,
    val jumlahGagal: Long,
    val klienUnik: Int,
    val statusVps: String,
    val latensiVpsMs: Long?,
)

/**
 * Log peristiwa server LAN di memori: cincin [KAPASITAS_CINCIN] peristiwa terakhir, statistik,
 * dan pendengar (perekam DB log). Diisi oleh plugin permintaan server, pengelola server,
 * perekam sinkron/VPS, dan tray. Pendengar dipanggil di luar gembok; galatnya ditelan.
 */
object MonitorServer {
    const val KAPASITAS_CINCIN = 500

    private val kunci = Any()
    private val cincin = ArrayDeque<PeristiwaMonitor>()
    private val pendengar = LinkedHashMap<String, (PeristiwaMonitor) -> Unit>()
    private val urutan = AtomicLong(0L)

    private var serverHidup = false
    private var port = 8080
    private var jumlahPermintaan = 0L
    private var jumlahGagal = 0L
    private val klien = HashSet<String>()
    private var statusVps = ""
    private var latensiVpsMs: Long? = null

    fun catat(peristiwa: PeristiwaMonitor) {
        val p = peristiwa.copy(id = urutan.incrementAndGet())
        val penerima = synchronized(kunci) {
            cincin.addLast(p)
            while (cincin.size > KAPASITAS_CINCIN) cincin.removeFirst()
            when (p.jenis) {
                JenisMonitor.KLIEN -> {
                    jumlahPermintaan++
                    if (!p.sukses) jumlahGagal++
                    if (p.klien.isNotBlank()) klien += p.klien
                }
                JenisMonitor.VPS -> {
                    statusVps = p.judul
                    latensiVpsMs = p.durasiMs
                }
                else -> Unit
            }
            pendengar.values.toList()
        }
        penerima.forEach { runCatching { it(p) } }
    }

    /** Satu permintaan klien yang sudah dijawab; status null = tidak ada jawaban (gagal). */
    fun catatPermintaan(metode: String, jalur: String, klien: String, statusHttp: Int?, durasiMs: Long) {
        val sukses = statusHttp != null && statusHttp < 400
        catat(
            PeristiwaMonitor(
                waktuMs = System.currentTimeMillis(),
                jenis = JenisMonitor.KLIEN,
                arah = ArahMonitor.MASUK,
                judul = "$metode $jalur",
                klien = klien,
                statusHttp = statusHttp,
                durasiMs = durasiMs,
                sukses = sukses,
                penting = statusHttp == null || statusHttp >= 500,
            )
        )
    }

    fun catatSistem(pesan: String, detail: String = "", berhasil: Boolean = true, merahBilaGagal: Boolean = false) =
        catat(PeristiwaMonitor(System.currentTimeMillis(), JenisMonitor.SISTEM, ArahMonitor.LOKAL, pesan, detail, sukses = berhasil, penting = merahBilaGagal))

    fun catatServer(pesan: String, berdampak: String = "", berhasil: Boolean = true, gagal: Boolean = false) =
        catat(PeristiwaMonitor(System.currentTimeMillis(), JenisMonitor.SERVER, ArahMonitor.LOKAL, pesan, berdampak, sukses = berhasil, penting = gagal))

    fun catatSinkron(judul: String, detail: String = "", sukses: Boolean = true, penting: Boolean = false) =
        catat(PeristiwaMonitor(System.currentTimeMillis(), JenisMonitor.SINKRON, ArahMonitor.KELUAR, judul, detail, sukses = sukses, penting = penting))

    fun catatVps(judul: String, detail: String, sehat: Boolean, latensiMs: Long?) =
        catat(PeristiwaMonitor(System.currentTimeMillis(), JenisMonitor.VPS, ArahMonitor.KELUAR, judul, detail, durasiMs = latensiMs, sukses = sehat, penting = !sehat))

    fun tandaiServerHidup(hidup: Boolean, port: Int) {
        synchronized(kunci) {
            serverHidup = hidup
            this.port = port
        }
    }

    fun statistik(): StatistikMonitor = synchronized(kunci) {
        StatistikMonitor(serverHidup, port, jumlahPermintaan, jumlahGagal, klien.size, statusVps, latensiVpsMs)
    }

    /** Salinan isi cincin, terlama dulu. */
    fun salinan(): List<PeristiwaMonitor> = synchronized(kunci) { cincin.toList() }

    /** Kosongkan cincin dan hitungan klien; keadaan server dan VPS tetap. */
    fun kosongkan() {
        synchronized(kunci) {
            cincin.clear()
            jumlahPermintaan = 0L
            jumlahGagal = 0L
            klien.clear()
        }
    }

    /** Pasang pendengar di bawah [id] (menggantikan yang lama); kembali fungsi pelepasnya. */
    fun pasangPendengar(id: String, dengar: (PeristiwaMonitor) -> Unit): () -> Unit {
        synchronized(kunci) { pendengar[id] = dengar }
        return { synchronized(kunci) { if (pendengar[id] === dengar) pendengar.remove(id) } }
    }
}
