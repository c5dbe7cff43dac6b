/*
 * Keeps monitor events in a SQLite file through one lazily opened JDBC connection, and lets
 * callers add, list, count, clear and trim those events. Every public method locks the object, and
 * pastikanTerbuka opens the connection on demand unless tutup has stopped it. After a failed open,
 * buka waits five seconds before trying again. Successful inserts are counted, and at 200
 * rotasiInternal deletes the oldest rows above the row limit. Failures are printed and returned as
 * false, zero or an empty list rather than thrown.
 */
package snr.keikopos.monitor

import java.io.File
import java.sql.Connection
import java.sql.DriverManager
import snr.keikopos.db.getDatabasePath
import snr.keikopos.server.monitor.ArahMonitor
import snr.keikopos.server.monitor.JenisMonitor
import snr.keikopos.server.monitor.MonitorServer
import snr.keikopos.server.monitor.PeristiwaMonitor
import snr.keikopos.server.monitor.batasiTeks

object MonitorLogDb {

    private const val NAMA_BERKAS = "monitor.db"

    /**
     * Default number of rows kept after rotation; tests can set batasBarisUntukUji instead.
     */
    const val BATAS_BARIS = 20_000

    const val ROTASI_TIAP_INSERT = 200

    /**
     * Minimum wait after a failed open before buka tries again.
     */
    private const val JEDA_COBA_BUKA_MS = 5_000L

    private const val SQL_INSERT = "INSERT INTO monitor_event(waktu, jenis, arah, judul, detail, klien, status, durasi, sukses, penting) VALUES(?,?,?,?,?,?,?,?,?,?)"
    private const val SQL_BUAT_TABEL = """CREATE TABLE IF NOT EXISTS monitor_event(
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    waktu INTEGER NOT NULL,
    jenis TEXT NOT NULL,
    arah TEXT NOT NULL,
    judul TEXT NOT NULL,
    detail TEXT NOT NULL DEFAULT '',
    klien TEXT NOT NULL DEFAULT '',
    status INTEGER,
    durasi INTEGER,
    sukses INTEGER NOT NULL DEFAULT 1,
    penting INTEGER NOT NULL DEFAULT 0
)"""
    private const val SQL_BUAT_INDEX_WAKTU = "CREATE INDEX IF NOT EXISTS idx_monitor_event_waktu ON monitor_event(waktu)"
    private const val SQL_BUAT_INDEX_JENIS_WAKTU = "CREATE INDEX IF NOT EXISTS idx_monitor_event_jenis_waktu ON monitor_event(jenis, waktu)"

    /**
     * Null means closed. Only buka sets it, and only after the schema statements have succeeded.
     */
    private var koneksi: java.sql.Connection? = null

    private var jumlahSejakRotasi = 0

    /**
     * Start time of the last open attempt. Zero means no backoff is pending; a successful open
     * resets it to zero.
     */
    private var percobaanBukaTerakhirMs = 0L

    /**
     * Set by tutup so that pastikanTerbuka stops reopening. A successful buka or a new
     * jalurUntukUji clears it.
     */
    private var dihentikan = false

    var jalurUntukUji: String? = null
        set(value) {
            field = value
            tutup()

            // Must follow tutup, which sets dihentikan to true; otherwise the next write would not
            // reopen at the new path.
            dihentikan = false
            percobaanBukaTerakhirMs = 0L
            jumlahSejakRotasi = 0
        }

    internal var batasBarisUntukUji: Int? = null

    /**
     * The test override is raised to at least 1, so 0 or a negative value becomes 1.
     */
    private fun batasBaris(): Int = batasBarisUntukUji?.coerceAtLeast(1) ?: BATAS_BARIS

    /**
     * Puts monitor.db in a diagnostics folder next to the main database. For example
     * "/data/app.db" gives "/data/diagnostics/monitor.db". A bare "app.db" has no '/', so the
     * separator is '\\' and the result is "diagnostics\\monitor.db".
     */
    fun jalurBerkas(): String {
        jalurUntukUji?.let { return it }

        val dbPath = getDatabasePath()
        val pemisah = if (dbPath.contains('/')) '/' else '\\'
        val induk = dbPath.substringBeforeLast(pemisah, "")
        val dir = if (induk.isBlank()) "diagnostics" else "$induk${pemisah}diagnostics"

        return "$dir$pemisah$NAMA_BERKAS"
    }

    @Synchronized
    fun buka(): Boolean {
        if (koneksi != null) return true

        val sekarang = System.currentTimeMillis()
        // Example: an attempt at t=1000 fails, so a call at t=4000 returns false at once, and a
        // call at t=6000 tries again.
        if (percobaanBukaTerakhirMs != 0L && sekarang - percobaanBukaTerakhirMs < JEDA_COBA_BUKA_MS) {
            return false
        }
        // Recorded before trying, so a failed attempt leaves the timestamp in place for the
        // backoff.
        percobaanBukaTerakhirMs = sekarang

        return runCatching {
            val berkas = File(jalurBerkas()).absoluteFile
            berkas.parentFile?.mkdirs()
            // Loads the SQLite JDBC driver class so that DriverManager can find it.
            Class.forName("org.sqlite.JDBC")
            val baru = java.sql.DriverManager.getConnection("jdbc:sqlite:${berkas.path}")
            try {
                baru.createStatement().use { st ->
                    st.execute("PRAGMA journal_mode=WAL")
                    st.execute("PRAGMA synchronous=NORMAL")
                    st.execute("PRAGMA busy_timeout=3000")
                    st.executeUpdate(SQL_BUAT_TABEL)
                    st.executeUpdate(SQL_BUAT_INDEX_WAKTU)
                    st.executeUpdate(SQL_BUAT_INDEX_JENIS_WAKTU)
                }
            } catch (e: Throwable) {
                // Closes the half-prepared connection so it is not leaked, then rethrows to the
                // outer handler.
                runCatching { baru.close() }
                throw e
            }
            // Published only now, so koneksi never holds a connection that lacks the table.
            koneksi = baru
            percobaanBukaTerakhirMs = 0L
            dihentikan = false
            jumlahSejakRotasi = 0
            true
        }.getOrElse { e ->
            println("[MonitorLogDb] gagal membuka ${jalurBerkas()}: ${e::class.simpleName}: ${e.message}")
            false
        }
    }

    @Synchronized
    fun tutup() {
        val lama = koneksi
        koneksi = null

        // Marks the store stopped even when nothing was open, so later calls to tambah, recent and
        // the rest do not reopen it on their own.
        dihentikan = true
        if (lama != null) {
            runCatching { lama.close() }
                .onFailure { e -> println("[MonitorLogDb] gagal menutup DB log: ${e::class.simpleName}: ${e.message}") }
        }
    }

    @Synchronized
    fun siap(): Boolean = koneksi != null

    @Synchronized
    fun tambah(peristiwa: PeristiwaMonitor): Boolean {
        // Any error while opening is printed and treated as "cannot write".
        val bisaTulis = runCatching { pastikanTerbuka() }.getOrElse { e ->
            println("[MonitorLogDb] gagal menyiapkan DB saat menulis: ${e::class.simpleName}: ${e.message}")
            false
        }
        if (!bisaTulis) return false
        val c = koneksi ?: return false
        return runCatching {
            c.prepareStatement(SQL_INSERT).use { ps ->
                ps.setLong(1, peristiwa.waktuMs)
                ps.setString(2, peristiwa.jenis.name)
                ps.setString(3, peristiwa.arah.name)
                // Title, detail and client go through batasiTeks with limits of 240, 4000 and 120.
                ps.setString(4, batasiTeks(peristiwa.judul, 240))
                ps.setString(5, batasiTeks(peristiwa.detail, 4000))
                ps.setString(6, batasiTeks(peristiwa.klien, 120))
                // A missing status or duration is stored as SQL NULL, not as 0.
                peristiwa.statusHttp?.let { ps.setInt(7, it) } ?: ps.setNull(7, java.sql.Types.INTEGER)
                peristiwa.durasiMs?.let { ps.setLong(8, it) } ?: ps.setNull(8, java.sql.Types.BIGINT)
                ps.setInt(9, if (peristiwa.sukses) 1 else 0)
                ps.setInt(10, if (peristiwa.penting) 1 else 0)
                ps.executeUpdate()
            }
            // The count rises only after the insert succeeds. With the default of 200, the 200th
            // insert trims the table inside the same locked call.
            jumlahSejakRotasi++
            if (jumlahSejakRotasi >= ROTASI_TIAP_INSERT) {
                jumlahSejakRotasi = 0
                // rotasiInternal catches its own errors and returns 0, so a failed rotation never
                // turns a stored insert into false.
                rotasiInternal()
            }
            true
        }.getOrElse { e ->
            println("[MonitorLogDb] gagal menambah peristiwa: ${e::class.simpleName}: ${e.message}")
            false
        }
    }

    @Synchronized
    fun recent(
        limit: Int = 300,
        jenis: Set<JenisMonitor> = emptySet(),
        kataKunci: String = ""
    ): List<PeristiwaMonitor> {
        if (!pastikanTerbuka()) return emptyList()
        val c = koneksi ?: return emptyList()

        // A limit below 1 is raised to 1.
        val batas = limit.coerceAtLeast(1)
        val syarat = ArrayList<String>()
        val argumen = ArrayList<Any>()

        if (jenis.isNotEmpty()) {
            // One placeholder per chosen kind; for example, two kinds give "jenis IN (?,?)". Names
            // are bound in the set's iteration order.
            syarat += "jenis IN (${jenis.joinToString(",") { "?" }})"
            argumen.addAll(jenis.map { it.name })
        }
        val kunci = kataKunci.trim().lowercase()
        if (kunci.isNotEmpty()) {
            syarat += "(LOWER(judul) LIKE ? ESCAPE '\\' OR LOWER(detail) LIKE ? ESCAPE '\\' OR LOWER(klien) LIKE ? ESCAPE '\\')"
            // Backslash is escaped first, then % and _, so the keyword matches literally. For
            // example "50%_a" becomes "%50\%\_a%". The keyword is lowercased to match the LOWER()
            // columns.
            val pola = "%" + kunci.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%"
            // The same pattern is bound three times, once for each OR branch.
            argumen += pola; argumen += pola; argumen += pola
        }

        val where = if (syarat.isEmpty()) "" else " WHERE ${syarat.joinToString(" AND ")}"
        val sql = "SELECT id, waktu, jenis, arah, judul, detail, klien, status, durasi, sukses, penting " +
            "FROM monitor_event$where ORDER BY waktu DESC, id DESC LIMIT ?"

        return runCatching {
            c.prepareStatement(sql).use { ps ->
                argumen.forEachIndexed { i, nilai ->
                    when (nilai) {
                        is String -> ps.setString(i + 1, nilai)
                        is Int -> ps.setInt(i + 1, nilai)
                        else -> ps.setObject(i + 1, nilai)
                    }
                }
                // The LIMIT placeholder comes after all filter arguments.
                ps.setInt(argumen.size + 1, batas)
                ps.executeQuery().use { rs ->
                    val hasil = ArrayList<PeristiwaMonitor>(minOf(batas, 256))
                    while (rs.next()) {
                        hasil += PeristiwaMonitor(
                            waktuMs = rs.getLong("waktu"),
                            jenis = jenisDari(rs.getString("jenis")),
                            arah = arahDari(rs.getString("arah")),
                            judul = rs.getString("judul") ?: "",
                            detail = rs.getString("detail") ?: "",
                            klien = rs.getString("klien") ?: "",
                            statusHttp = (rs.getObject("status") as? Number)?.toInt(),
                            durasiMs = (rs.getObject("durasi") as? Number)?.toLong(),
                            sukses = rs.getInt("sukses") != 0,
                            penting = rs.getInt("penting") != 0,
                            id = rs.getLong("id")
                        )
                    }
                    hasil
                }
            }
        }.getOrElse { e ->
            println("[MonitorLogDb] gagal membaca peristiwa: ${e::class.simpleName}: ${e.message}")
            emptyList()
        }
    }

    @Synchronized
    fun bersihkan(): Boolean {
        if (!pastikanTerbuka()) return false
        val c = koneksi ?: return false
        return runCatching {
            c.createStatement().use { it.executeUpdate("DELETE FROM monitor_event") }
            // The table is now empty, so the rotation count starts over.
            jumlahSejakRotasi = 0
            true
        }.getOrElse { e ->
            println("[MonitorLogDb] gagal membersihkan log: ${e::class.simpleName}: ${e.message}")
            false
        }
    }

    @Synchronized
    fun jumlahBaris(): Long {
        if (!pastikanTerbuka()) return 0L
        val c = koneksi ?: return 0L
        return runCatching {
            c.createStatement().use { st ->
                st.executeQuery("SELECT COUNT(*) FROM monitor_event").use { rs ->
                    if (rs.next()) rs.getLong(1) else 0L
                }
            }
        }.getOrElse { e ->
            println("[MonitorLogDb] gagal menghitung baris: ${e::class.simpleName}: ${e.message}")
            0L
        }
    }

    @Synchronized
    fun rotasi(): Int = rotasiInternal()

    @Synchronized
    fun salinanCincin(): Int {
        if (!pastikanTerbuka()) return 0

        // Calling the synchronized jumlahBaris here is allowed because the JVM lock is re-entrant
        // for the same thread.
        if (jumlahBaris() > 0L) return 0
        val daftar = runCatching { snr.keikopos.server.monitor.MonitorServer.salinan() }
            .getOrElse { e ->
                println("[MonitorLogDb] gagal membaca cincin: ${e::class.simpleName}: ${e.message}")
                emptyList()
            }
        var jumlah = 0
        for (peristiwa in daftar) {
            if (peristiwa.waktuMs > 0 && tambah(peristiwa)) jumlah++
        }
        return jumlah
    }

    private fun rotasiInternal(): Int {
        val c = koneksi ?: return 0
        return runCatching {
            val total = c.createStatement().use { st ->
                st.executeQuery("SELECT COUNT(*) FROM monitor_event").use { rs ->
                    if (rs.next()) rs.getLong(1) else 0L
                }
            }

            val batas = batasBaris()
            if (total <= batas) return@runCatching 0
            // Example: with a limit of 20000 and 20150 rows, the 150 oldest rows by waktu, then
            // id, are deleted.
            val kelebihan = total - batas
            val dibuang = c.prepareStatement(
                "DELETE FROM monitor_event WHERE id IN " +
                    "(SELECT id FROM monitor_event ORDER BY waktu ASC, id ASC LIMIT ?)"
            ).use { ps ->
                ps.setLong(1, kelebihan)
                ps.executeUpdate()
            }
            if (dibuang > 0) {
                println("[MonitorLogDb] rotasi: $dibuang baris tertua dibuang (total sekarang ${total - dibuang})")
            }
            dibuang
        }.getOrElse { e ->
            println("[MonitorLogDb] gagal rotasi: ${e::class.simpleName}: ${e.message}")
            0
        }
    }

    private fun pastikanTerbuka(): Boolean =
        koneksi != null || (!dihentikan && buka())

    /**
     * Unknown or null stored names fall back to SISTEM instead of failing the whole read; arahDari
     * falls back to LOKAL the same way.
     */
    private fun jenisDari(teks: String?): JenisMonitor =
        runCatching { JenisMonitor.valueOf(teks ?: "") }.getOrDefault(JenisMonitor.SISTEM)

    private fun arahDari(teks: String?): ArahMonitor =
        runCatching { ArahMonitor.valueOf(teks ?: "") }.getOrDefault(ArahMonitor.LOKAL)
}
