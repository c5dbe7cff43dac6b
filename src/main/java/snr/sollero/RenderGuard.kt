package snr.sollero

import java.nio.ByteBuffer
import java.nio.channels.FileChannel
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.StandardOpenOption
import java.time.Duration
import java.time.Instant
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/**
 * Penjaga jalur render grafis (Skiko/Compose). Dijalankan sebelum Compose
 * dibuat, karena pilihannya disetel lewat system property `skiko.renderApi`.
 *
 * ## Urutan keputusan
 *  1. Env `SKIKO_RENDER_API` terisi — dipakai apa adanya, RenderGuard tidak
 *     ikut campur.
 *  2. Env `SOLLERO_RENDER_MODE`:
 *       cpu/software           = SOFTWARE_FAST
 *       angle                  = ANGLE (+ skiko.rendering.angle.enabled=true)
 *       d3d/direct3d/default   = jalur render dibiarkan default
 *     Nilai lain (termasuk auto) lanjut ke langkah berikut.
 *  3. File `render-mode.txt` di folder instalasi:
 *       opengl/gl                                      = OPENGL
 *       angle                                          = ANGLE
 *       direct3d/direct3d12/d3d                        = DIRECT3D
 *       software/software-fast/software_fast/cpu       = SOFTWARE_FAST
 *       auto/otomatis/default/lainnya                  = deteksi otomatis
 *  4. File `render-safe.flag` di folder instalasi — selama alasannya masih
 *     sah, CPU dipertahankan; kalau tidak, penanda dihapus.
 *  5. Berkas crash `hs_err_pid*.log` yang masih baru — mode aman diaktifkan
 *     dan penanda ditulis.
 *  6. Sesi sebelumnya tercatat berjalan di OPENGL (logs\render-api.log) —
 *     OpenGL diterima, mode aman tidak diaktifkan.
 *  7. Selain itu — SOFTWARE_FAST sebagai bawaan.
 *
 * ## Log
 * Setiap keputusan dicetak ke stdout dan juga ditulis ke
 * `logs\render-api.log` di folder instalasi.
 */
object RenderGuard {

    private const val PROP_RENDER_API = "skiko.renderApi"
    private const val PROP_ANGLE_ENABLED = "skiko.rendering.angle.enabled"
    const val ENV_MODE = "SOLLERO_RENDER_MODE"
    const val ENV_RENDER_API = "SKIKO_RENDER_API"

    /** Penanda mode aman (milik RenderGuard sendiri, dibuat otomatis). */
    private const val BERKAS_MODE_AMAN = "render-safe.flag"

    /** Pilihan jalur render manual. */
    private const val BERKAS_MODE_PILIHAN = "render-mode.txt"

    /** Log keputusan render di logs\. */
    private const val BERKAS_LOG = "render-api.log"

    /** Umur maksimum hs_err dianggap "baru". */
    private const val CRASH_MASIH_BARU_HARI = 3L

    /** Batas ukuran log yang masih dibaca. */
    private const val MAKS_BACA_LOG = 256 * 1024

    private val stempel = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

    /** Folder instalasi terpasang (diisi siapkanSebelumCompose). */
    private var dirPasang: Path? = null

    /** API terakhir yang dicatat, supaya catatan yang sama tidak diulang. */
    private var apiTerakhirDicatat: String? = null

    private var sudahDisiapkan = false

    /**
     * Titik masuk — panggil sebelum Compose dibuat.
     *
     * @param installDir        folder instalasi; null berarti `user.dir`.
     * @param tampilkanDialog   tampilkan dialog info saat mode aman diaktifkan.
     */
    fun siapkanSebelumCompose(
        installDir: Path?,
        tampilkanDialog: Boolean = true
    ) {
        // The guard is set before any work happens, so a second call returns immediately even if
        // the first call returned early. Nothing ever resets it.
        if (sudahDisiapkan) return   // idempoten: aman dipanggil berulang
        sudahDisiapkan = true

        val dir = (installDir
            ?: Paths.get(System.getProperty("user.dir") ?: ".")).toAbsolutePath()
        dirPasang = dir

        // Without the env var this becomes "auto", which matches no case in step 2 and falls
        // through to the file checks.
        val envMode = (System.getenv(ENV_MODE) ?: "auto").trim().lowercase()
        val envApi = System.getenv(ENV_RENDER_API)?.trim()

        tulis(
            "=== RenderGuard: os=${System.getProperty("os.name")} " +
            "${System.getProperty("os.version")} " +
            "versi=${System.getProperty("jpackage.app-version") ?: "-"} " +
            "mode=$envMode env $ENV_RENDER_API=${envApi ?: "-"} folder=$dir"
        )

        // (1) Env $ENV_RENDER_API — hormati apa adanya.
        if (!envApi.isNullOrEmpty()) {
            tulis("env $ENV_RENDER_API=$envApi dipakai apa adanya — RenderGuard tidak ikut campur")
            return
        }

        // (2) Override eksplisit lewat env SOLLERO_RENDER_MODE.
        when (envMode) {
            "cpu", "software" -> {
                paksaApi("SOFTWARE_FAST", "diminta lewat $ENV_MODE=$envMode")
                return
            }
            "d3d", "direct3d", "default" -> {
                tulis("jalur render dibiarkan default (Direct3D → OpenGL → CPU)")
                return
            }
            "angle" -> {
                System.setProperty(PROP_ANGLE_ENABLED, "true")
                paksaApi("ANGLE", "diminta lewat $ENV_MODE=angle")
                return
            }
        }

        // (3) Pilihan manual di render-mode.txt.
        val pilihanMesin = modeDariIsiBerkas(
            runCatching {
                Files.readString(dir.resolve(BERKAS_MODE_PILIHAN))
            }.getOrNull()
        )
        // A null result covers a missing file, a read error, auto/otomatis/default and unknown
        // words alike. Because modeDariIsiBerkas only ever returns the four mapped values, the
        // "tidak dikenal" branch below is never reached.
        if (pilihanMesin != null) {
            when (pilihanMesin) {
                "software" -> {
                    pilihApi("SOFTWARE_FAST", "dipilih di $BERKAS_MODE_PILIHAN")
                    return
                }
                "opengl" -> {
                    pilihApi("OPENGL", "dipilih di $BERKAS_MODE_PILIHAN")
                    return
                }
                "direct3d" -> {
                    pilihApi("DIRECT3D", "dipilih di $BERKAS_MODE_PILIHAN")
                    return
                }
                "angle" -> {
                    System.setProperty(PROP_ANGLE_ENABLED, "true")
                    pilihApi("ANGLE", "dipilih di $BERKAS_MODE_PILIHAN")
                    return
                }
            }
            tulis(
                "$BERKAS_MODE_PILIHAN berisi \"$pilihanMesin\" — tidak dikenal, " +
                "deteksi otomatis dipakai"
            )
        }

        // (4) Penanda mode aman yang sudah ada tetap dipakai selama alasannya
        //     masih sah; kalau tidak, penanda dibuang.
        val penanda = dir.resolve(BERKAS_MODE_AMAN)
        if (Files.exists(penanda)) {
            val alasanLama = sebabDalamPenanda(
                runCatching { Files.readString(penanda) }.getOrNull()
            )
            if (alasanPenandaMasihSah(alasanLama)) {
                // A flag without a sebab= line is treated as valid by alasanPenandaMasihSah, so an
                // empty or hand-written flag keeps forcing the CPU path until someone deletes it.
                val alasan = alasanLama?.let { ": $it" } ?: " (alasan tidak tercatat)"
                paksaApi("SOFTWARE_FAST", "penanda $BERKAS_MODE_AMAN sudah ada$alasan")
                return
            }
            // Deletion failures are swallowed. If the flag cannot be removed, the same invalid
            // reason is logged and skipped again on every start.
            runCatching { Files.deleteIfExists(penanda) }
            tulis(
                "penanda $BERKAS_MODE_AMAN DIBUANG — alasannya " +
                "(\"${alasanLama ?: "tidak tercatat"}\") bukan crash penggambar, " +
                "jadi bukan alasan memaksa CPU lagi"
            )
        }

        // (5) Berkas crash hs_err yang masih baru: aktifkan mode aman.
        val crash = berkasCrashBaru(dir)
        if (crash != null) {
            tulis("WARN: ${crash.fileName} masih baru — PC ini pernah crash di penggambar grafis")
            aktifkanModeAman(dir, penanda, "berkas crash ${crash.fileName}", tampilkanDialog)
            return
        }

        // (6) Sesi sebelumnya tercatat berjalan di OpenGL: OpenGL diterima,
        //     CPU tidak dipaksa.
        val sesi = sesiTerakhir()
        // The match is case-insensitive and checks for containment, so any recorded API name
        // containing OPENGL counts as an OpenGL session. Only the last "render aktif" line
        // matters, because the log is appended across every run.
        if (sesi != null && sesi.api.contains("OPENGL", ignoreCase = true)) {
            // Enables the ANGLE property for this run even though skiko.renderApi is not set, so
            // Skiko still chooses the path itself. The logged angle= value is only reported, never
            // used as a condition.
            System.setProperty(PROP_ANGLE_ENABLED, "true")
            tulis(
                "sesi sebelumnya berjalan di OPENGL (GPU, angle=${sesi.angleAktif}) " +
                "— OpenGL DITERIMA, mode aman TIDAK diaktifkan. " +
                "CPU hanya dipakai kalau ada berkas crash penggambar " +
                "atau diminta lewat $ENV_MODE=software"
            )
            return
        }

        // (7) Tanpa bukti apa pun: CPU dipakai sebagai bawaan.
        paksaApi("SOFTWARE_FAST", "bawaan")
    }

    /**
     * Mencatat API render yang aktif; catatan yang sama dilewati kecuali
     * sumbernya "awal".
     */
    fun catatApiRender(api: Any?, sumber: String) {
        val namaApi = (api?.toString() ?: "UNKNOWN").trim()
        // The initial call with sumber "awal" always writes a line, even if the API is unchanged.
        // This guarantees each session logs the line that sesiTerakhir looks for.
        if (namaApi == apiTerakhirDicatat && sumber != "awal") return
        apiTerakhirDicatat = namaApi
        val arti = artiApi(namaApi)
        val angle = System.getProperty(PROP_ANGLE_ENABLED) ?: "-"
        val renderApi = System.getProperty(PROP_RENDER_API) ?: "-"
        val env = System.getenv(ENV_RENDER_API) ?: "-"
        tulis("render aktif = $namaApi ($arti) [angle=$angle prop=$renderApi env=$env sumber=$sumber]")
    }

    fun berkasPenandaModeAman(): String = BERKAS_MODE_AMAN

    internal fun sebabDalamPenanda(isi: String?): String? =
        isi?.lineSequence()?.firstOrNull { it.trim().startsWith("sebab=") }
            ?.substringAfter("sebab=")?.trim()
            ?.takeIf { it.isNotEmpty() }

    /**
     * Penanda tetap sah kecuali alasannya menyebut OpenGL/ANGLE tanpa kata
     * "crash". Alasan yang tidak tercatat dianggap sah.
     */
    internal fun alasanPenandaMasihSah(sebab: String?): Boolean {
        if (sebab == null) return true
        val teks = sebab.lowercase()
        // "crash" wins over the OpenGL/ANGLE check. For example, "berkas crash hs_err_pid12.log"
        // stays valid, "opengl lambat" is dropped, and "driver lama" stays valid.
        return teks.contains("crash") || (!teks.contains("opengl") && !teks.contains("angle"))
    }

    private fun aktifkanModeAman(
        dir: Path,
        penanda: Path,
        sebab: String,
        tampilkanDialog: Boolean
    ) {
        // The property is set before the flag is written and the dialog is shown, so the CPU path
        // applies even if writing or the dialog fails.
        paksaApi("SOFTWARE_FAST", sebab)
        tulisPenanda(penanda, sebab)
        if (tampilkanDialog) tampilkanInfoModeAman(sebab)
    }

    private fun paksaApi(api: String, sebab: String) {
        System.setProperty(PROP_RENDER_API, api)
        tulis("MODE AMAN: $PROP_RENDER_API=$api ($sebab)")
    }

    /** Pilihan operator dari render-mode.txt (bukan mode aman). */
    private fun pilihApi(api: String, sebab: String) {
        System.setProperty(PROP_RENDER_API, api)
        tulis("JALUR RENDER DIPILIH: $PROP_RENDER_API=$api ($sebab)")
    }

    fun berkasPilihanMode(): String = BERKAS_MODE_PILIHAN

    /**
     * Menafsirkan isi render-mode.txt: baris pertama yang tidak kosong,
     * teks setelah '#' diabaikan. Tidak dikenal -> null (deteksi otomatis).
     */
    internal fun modeDariIsiBerkas(isi: String?): String? {
        // Only the first line that is non-empty after stripping comments counts. For example, "#
        // catatan\n  GL  # lama" produces "gl", which maps to "opengl".
        val tokenUtama = isi?.lineSequence()
            ?.map { it.substringBefore('#').trim().lowercase() }
            ?.firstOrNull { it.isNotEmpty() }
            ?: return null
        return when (tokenUtama) {
            "opengl", "gl" -> "opengl"
            "angle" -> "angle"
            "direct3d", "direct3d12", "d3d" -> "direct3d"
            "software", "software-fast", "software_fast", "cpu" -> "software"
            "auto", "otomatis", "default" -> null
            else -> null
        }
    }

    private fun artiApi(api: String): String = when {
        api.contains("SOFTWARE") -> "CPU/software — driver GPU tidak dipakai"
        api.contains("OPENGL", ignoreCase = true) -> "GPU lewat OpenGL, jalur driver Intel lama"
        api.contains("ANGLE", ignoreCase = true) -> "GPU lewat ANGLE, DirectX 11"
        api.contains("DIRECT3D", ignoreCase = true) -> "GPU lewat Direct3D 12"
        api.contains("METAL", ignoreCase = true) -> "GPU lewat Metal"
        else -> "belum ditentukan"
    }

    private fun tampilkanInfoModeAman(sebab: String) {
        // Failures in the dialog, such as running headless, are swallowed so that startup
        // continues.
        runCatching {
            javax.swing.JOptionPane.showMessageDialog(
                null,
                "SolleRo mendeteksi PC ini pernah tertutup sendiri oleh driver grafis.\n\n" +
                    "Mulai sekarang penggambaran dialihkan ke CPU supaya tidak terulang:\n" +
                    "  $sebab\n\n" +
                    "Kalau tampilan terasa lebih lambat dari biasanya, hubungi Bintang Solusi.\n" +
                    "Catatan teknis ada di logs\\render-api.log.",
                "Mode Aman Grafis Aktif",
                javax.swing.JOptionPane.INFORMATION_MESSAGE
            )
        }
    }

    private fun tulisPenanda(penanda: Path, sebab: String) {
        runCatching {
            val isi = buildString {
                appendLine("software-fast")
                appendLine("sebab=$sebab")
                appendLine("waktu=${stempel.format(LocalDateTime.now())}")
                appendLine("Hapus berkas ini (atau jalankan SolleRo-Mode-Render-Aman.bat [4])")
                appendLine("untuk kembali ke jalur render otomatis (ANGLE/Direct3D).")
            }
            // Overwrites any previous flag. sebabDalamPenanda reads back only the "sebab=" line,
            // and the other lines are there for whoever opens the file.
            Files.writeString(penanda, isi)
        }
    }

    /** hs_err_pid*.log dengan waktu ubah terbaru bila masih dalam batas umur. */
    private fun berkasCrashBaru(dir: Path): Path? {
        // A crash file counts only if it was modified strictly after now minus 3 days. A file
        // exactly at the cutoff is ignored.
        val batas = Instant.now().minus(Duration.ofDays(CRASH_MASIH_BARU_HARI))
        var terbaru: Path? = null
        for (kandidat in kandidatDirektori(dir)) {
            val daftar = runCatching {
                Files.list(kandidat).use { aliran ->
                    aliran.filter {
                        val nama = it.fileName.toString()
                        nama.startsWith("hs_err_pid") && nama.endsWith(".log")
                    }.toList()
                }
            }.getOrNull() ?: continue
            for (f in daftar) {
                val waktu = runCatching { Files.getLastModifiedTime(f).toInstant() }.getOrNull()
                    ?: continue
                if (!waktu.isAfter(batas)) continue
                // The current winner's timestamp is read again on every comparison. If that read
                // fails, any newer candidate replaces it.
                val waktuTerbaru = terbaru?.let { t ->
                    runCatching { Files.getLastModifiedTime(t).toInstant() }.getOrNull()
                }
                if (waktuTerbaru == null || waktu.isAfter(waktuTerbaru)) {
                    terbaru = f
                }
            }
        }
        return terbaru
    }

    private fun kandidatDirektori(dir: Path): List<Path> {
        val kandidat = linkedSetOf<Path>()
        kandidat.add(dir)
        // This is a linked set, so the same directory reached through several sources is scanned
        // only once, in insertion order, starting with the install directory.
        runCatching { kandidat.add(Paths.get("").toAbsolutePath()) }
        runCatching { System.getProperty("user.dir")?.let { kandidat.add(Paths.get(it).toAbsolutePath()) } }
        runCatching { System.getenv("LOCALAPPDATA")?.let { kandidat.add(Paths.get(it).resolve("SolleRo").toAbsolutePath()) } }
        // Directories that are missing or unreadable are dropped here, so Files.list below only
        // sees existing folders.
        return kandidat.filter { runCatching { Files.isDirectory(it) }.getOrDefault(false) }
    }

    /**
     * Baris "render aktif" terakhir di logs\render-api.log, dipakai sebagai
     * bukti jalur render yang dipakai sesi sebelumnya.
     */
    private fun sesiTerakhir(): CatatanSesi? {
        val berkas = berkasLog() ?: return null
        val baris = runCatching {
            // Returning null here leaves the lambda and the whole function, not just runCatching,
            // so a missing log means "no previous session" and detection falls
            // through to the software default. Only the last MAKS_BACA_LOG bytes are read.
            if (!Files.exists(berkas)) return null
            val semua = bacaEkorLog(berkas)
            // Ambil baris "render aktif" terakhir di seluruh log.
            semua.lastOrNull { "render aktif =" in it }
        }.getOrNull() ?: return null
        // The API name is the first word after "render aktif = ". For example, "render aktif =
        // OPENGL (GPU …)" produces "OPENGL".
        val api = baris.substringAfter("render aktif = ").substringBefore(" ").trim()
        if (api.isEmpty()) return null
        return CatatanSesi(api = api, angleAktif = baris.contains("angle=true"))
    }

    private class CatatanSesi(val api: String, val angleAktif: Boolean)

    private fun bacaEkorLog(berkas: Path): List<String> =
        FileChannel.open(berkas, StandardOpenOption.READ).use { kanal ->
            val mulai = maxOf(0L, kanal.size() - MAKS_BACA_LOG)
            val buf = ByteBuffer.allocate((kanal.size() - mulai).toInt())
            kanal.position(mulai)
            while (buf.hasRemaining() && kanal.read(buf) >= 0) { }
            String(buf.array(), 0, buf.position(), Charsets.UTF_8).lines()
        }

    private fun berkasLog(): Path? =
        dirPasang?.resolve("logs")?.resolve(BERKAS_LOG)

    /**
     * Before siapkanSebelumCompose sets dirPasang, messages go only to stdout.
     */
    private fun tulis(pesan: String) {
        val baris = "[${stempel.format(LocalDateTime.now())}] [RenderGuard] $pesan"
        println(baris)
        val dir = dirPasang ?: return
        /**
         * Writing log files is limited to a real installation folder, so running from another
         * directory does not create a logs folder there.
         */
        if (!bolehTulisBerkas(dir)) return   // hanya menulis log di folder instalasi

        runCatching {
            val logDir = dir.resolve("logs")
            Files.createDirectories(logDir)
            // CREATE plus APPEND lets the log grow without limit across runs. sesiTerakhir
            // reads only its last MAKS_BACA_LOG (256 KiB).
            Files.writeString(
                logDir.resolve(BERKAS_LOG),
                baris + System.lineSeparator(),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND
            )
        }
    }

    /**
     * Log hanya ditulis ke folder yang berisi `app\` atau `SolleRo.exe`;
     * di folder lain RenderGuard hanya mencetak ke stdout.
     */
    private fun bolehTulisBerkas(dir: Path): Boolean =
        runCatching { Files.isDirectory(dir.resolve("app")) || Files.exists(dir.resolve("SolleRo.exe")) }
            .getOrDefault(false)
}
