package snr.keikopos.services

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.onDownload
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import snr.keikopos.db.DatabaseFileIO
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.getTenantDatabasePath
import snr.keikopos.db.maintenance.namaSidecarCadangan
import snr.keikopos.global.AppState
import snr.keikopos.shared.repository.AksiLog
import kotlin.time.Clock

/**
 * Layanan transfer file database tenant, dua arah:
 *
 *   - **Unduh dari server** (`unduhDanGanti`/`unduhSaja`): GET byte DB tenant
 *     lalu tulis ke file lokal.
 *   - **Kirim ke server** (`kirimKeServer`): POST byte file DB lokal ke server.
 *
 * Endpoint server: /api/Database/Download & /api/Database/Upload.
 * Konfirmasi via header "X-Keiko-Konfirmasi: <email>".
 */
object DatabaseTransferService {

    /**
     * Hitung jumlah transaksi yang belum terkirim ke server. DB aman diganti
     * hanya kalau jumlahnya nol.
     */
    suspend fun periksaPending(): PendingInfo {
        // If the sync repository is not ready, this throws instead of reporting zero. That way,
        // replacing the database is never treated as safe when the pending count is unknown.
        val repo = RepositoryHelper.syncRepositoryAda()
            ?: throw IllegalStateException(
                "Switcher sesi belum siap — jumlah data yang belum terkirim tidak bisa dipastikan."
            )
        val pending = repo.getAllUnsyncedTransactions()
        return PendingInfo(
            jumlahPending = pending.size,
            amanDiganti = pending.isEmpty(),
        )
    }

    /**
     * Unduh DB tenant dari server dan ganti file lokal, dengan pencatatan fase
     * dan aksi di [AksiLog]. Kemajuan unduhan diteruskan ke [onUnduh] bila ada.
     */
    suspend fun unduhDanGanti(
        email: String,
        baseUrl: String,
        client: HttpClient,
        onUnduh: ((diterima: Long, total: Long) -> Unit)? = null,
    ): HasilTransfer {
        val fase = AksiLog.faseMulai("salin_db_unduh", "email=$email")
        // Detak kemajuan ke AksiLog paling sering sekali tiap 30 detik.
        var terakhirDiterima = 0L
        // This stays -1 if no progress tick ever arrives, so totalServer=-1B in the log means the
        // size was never reported.
        var terakhirTotal = -1L
        var terakhirHabis = 0L
        // The caller's onUnduh still receives every progress tick. Only the writes to AksiLog are
        // throttled, and the first tick always logs because terakhirHabis starts at 0.
        val habis: (Long, Long) -> Unit = { diterima, total ->
            terakhirDiterima = diterima; terakhirTotal = total
            val sekarang = Clock.System.now().toEpochMilliseconds()
            if (sekarang - terakhirHabis >= 30_000L) {
                terakhirHabis = sekarang
                AksiLog.faseBerjalan("salin_db_unduh", "unduh=${diterima}B/total=${total}B", diterima)
            }
            onUnduh?.invoke(diterima, total)
        }
        val hasil = unduhDanGantiInternal(email, baseUrl, client, habis)
        // The last seen byte count is logged even if the download fails, showing how far it got.
        AksiLog.faseSelesai("salin_db_unduh", fase, hasil.pesan + " totalServer=${terakhirTotal}B", terakhirDiterima)
        AksiLog.catat(
            "salin_db_unduh", "Database", email,
            status = if (hasil.sukses) "sukses" else "gagal",
            pesan = hasil.pesan,
        )
        return hasil
    }

    /**
     * Unduh DB tenant dari server dan tulis ke berkasnya tanpa menutup atau
     * mengganti DB yang sedang terbuka. Ditolak kalau tenant itu sedang dibuka
     * di jendela ini.
     */
    suspend fun unduhSaja(
        email: String,
        baseUrl: String,
        client: HttpClient,
        onUnduh: ((diterima: Long, total: Long) -> Unit)? = null,
    ): HasilTransfer {
        return try {
            // Berkas tenant yang sedang terbuka tidak boleh ditimpa.
            val pemilikSekarang = DatabaseHelper.pemilikDb
            // The check only covers the tenant open in this process, compared ignoring case and
            // surrounding spaces. The email passed to getTenantDatabasePath below is not trimmed.
            if (pemilikSekarang != null && pemilikSekarang.equals(email.trim(), ignoreCase = true)) {
                return HasilTransfer(
                    false,
                    "Tenant ini sedang dibuka di jendela ini — keluar dulu sebelum mengunduh ulang.",
                    0,
                )
            }
            val path = getTenantDatabasePath(email)
            // gz=1 → server boleh mengirim body gzip; header X-Keiko-Gzip di
            // respons memberi tahu kita harus dekompres.
            val url = "$baseUrl/api/Database/Download?gz=1"
            val response = client.get(url) {
                // Laporkan kemajuan unduhan ke pemanggil.
                if (onUnduh != null) {
                    onDownload { terkirim, total ->
                        onUnduh(terkirim, total ?: -1L)
                    }
                }
            }
            if (!response.status.isSuccess()) {
                return HasilTransfer(false, "Server menolak unduhan untuk $email (HTTP ${response.status.value})", 0)
            }
            val bodyRaw = response.body<ByteArray>()
            // Decompression happens only when the server sets X-Keiko-Gzip to "1". Requesting gz=1
            // by itself does not mean the body is gzip.
            val bytes = if (response.headers["X-Keiko-Gzip"] == "1") DbGzip.dekompres(bodyRaw) else bodyRaw
            // Anything under 100 bytes is treated as an empty reply. The 16-byte SQLite header is
            // then checked, so an HTML error page or a truncated body never reaches the disk.
            if (bytes.size < 100) {
                return HasilTransfer(false, "Balasan server kosong (${bytes.size} byte) dari $baseUrl", 0)
            }
            // This is the 16-byte header of an SQLite 3 file: the text followed by a NUL byte. All
            // of it is ASCII, so UTF-8 encoding gives exactly 16 bytes.
            val magic = "SQLite format 3\u0000".toByteArray(Charsets.UTF_8)
            val validSqlite = bytes.size >= magic.size && magic.indices.all { bytes[it] == magic[it] }
            if (!validSqlite) {
                return HasilTransfer(false, "Berkas dari server bukan SQLite (${bytes.size} byte)", 0)
            }
            // Singkirkan sidecar -wal/-shm lama supaya tidak tercampur dengan
            // berkas baru, lalu tulis berkasnya.
            singkirkanSidecarLama(path)
            if (!DatabaseFileIO.tulisBytes(path, bytes)) {
                return HasilTransfer(false, "Gagal menulis berkas data ke $path", 0)
            }
            HasilTransfer(true, "Data tenant diunduh (${bytes.size} byte)", bytes.size.toLong())
        } catch (e: Exception) {
            // If the exception has no message, the class name is used instead, so the UI message
            // is never blank.
            val pesan = e.message ?: (e::class.simpleName ?: "tidak diketahui")
            HasilTransfer(false, "Gagal mengunduh: $pesan", 0)
        }
    }

    private suspend fun unduhDanGantiInternal(
        email: String,
        baseUrl: String,
        client: HttpClient,
        onUnduh: ((diterima: Long, total: Long) -> Unit)? = null,
    ): HasilTransfer {
        var dbDitutup = false  // true selama koneksi DB lokal ditutup dan belum dibuka lagi

        return try {
            val path = getTenantDatabasePath(email)
            // Unduh + validasi dulu; selama fase ini DB lokal belum disentuh.
            val url = "$baseUrl/api/Database/Download?gz=1"  // gz: kompres gzip di server
            val response = client.get(url) {
                // Laporkan kemajuan unduhan ke pemanggil.
                if (onUnduh != null) {
                    onDownload { terkirim, total ->
                        onUnduh(terkirim, total ?: -1L)
                    }
                }
            }
            // Unlike unduhSaja, this path does not check the HTTP status. An error body is
            // rejected only by the size and SQLite header checks below.
            val bodyRaw = response.body<ByteArray>()
            // Header X-Keiko-Gzip → body gzip; dekompres dulu.
            val bytes = if (response.headers["X-Keiko-Gzip"] == "1") {
                try { DbGzip.dekompres(bodyRaw) } catch (e: Exception) {
                    println("[DBTransfer] Header gzip tapi dekompresi gagal: ${e.message}")
                    return HasilTransfer(false, "Body gzip dari server tidak bisa dibaca: ${e.message}", 0)
                }
            } else {
                bodyRaw
            }

            if (bytes.size < 100) {
                return HasilTransfer(false, "Balasan server kosong (${bytes.size} byte) — DB lokal tidak diubah", 0)
            }

            val magic = "SQLite format 3\u0000".toByteArray(Charsets.UTF_8)
            val validSqlite = bytes.size >= magic.size && magic.indices.all { bytes[it] == magic[it] }
            if (!validSqlite) {
                return HasilTransfer(false, "Berkas dari server bukan SQLite (${bytes.size} byte) — DB lokal tidak diubah", 0)
            }

            // Sampai sini berkas DB lokal BELUM diapa-apain — semua validasi lolos.
            DatabaseHelper.tutupUntukGantiFile()
            // This must be set right after the close and before any step that can throw. Otherwise
            // a failure in buatCadangan, the sidecar move or the write would leave the connection
            // closed for good.
            dbDitutup = true

            // Cadangan + sidecar + tulis. Kalau tulis gagal, coba pulihkan dari
            // cadangan dan laporkan kondisi nyatanya.
            val cadangan = DatabaseFileIO.buatCadangan(path, "bak-${System.currentTimeMillis()}")
            val infoCadangan = if (cadangan != null) "Cadangan DB lama: $cadangan" else "PERINGATAN: cadangan DB lama gagal dibuat"
            // Sidecars are moved aside after the backup and before the write. A -wal or -shm left
            // from the old file could otherwise be applied to the new file the next time it is
            // opened.
            val infoSidecar = singkirkanSidecarLama(path)

            // The backup bytes are read back into memory and rewritten to path, rather than
            // renaming the backup. If the backup cannot be read, cad is null and the restore
            // counts as failed.
            if (!DatabaseFileIO.tulisBytes(path, bytes)) {
                val pemulihan = if (cadangan == null) "tidak ada cadangan untuk dipulihkan" else {
                    val cad = DatabaseFileIO.bacaBytes(cadangan)
                    val dipulihkan = cad != null && DatabaseFileIO.tulisBytes(path, cad)
                    if (dipulihkan) "DB lama berhasil dipulihkan dari $cadangan"
                    else "DB lama GAGAL dipulihkan dari $cadangan"
                }
                // DB yang terpasang BUKAN yang baru, walau pemulihan berhasil.
                return HasilTransfer(false, "Gagal menulis DB baru ke $path — $pemulihan", 0)
            }

            // Buka koneksi baru secara lokal.
            DatabaseHelper.openFor(email)
            // This is cleared only after openFor succeeds. If openFor itself throws, finally tries
            // to open once more, and a second failure is only printed.
            dbDitutup = false  // sudah dibuka lagi — finally tidak perlu membuka ulang
            AppState.tandaiDbDiganti()

            HasilTransfer(
                true,
                "DB diganti dari server (${bytes.size} byte). $infoCadangan. $infoSidecar",
                bytes.size.toLong()
            )
        } catch (e: Exception) {
            val pesan = e.message ?: (e::class.simpleName ?: "tidak diketahui")
            HasilTransfer(false, "Gagal mengunduh DB: $pesan", 0)
        } finally {
            // Koneksi masih tertutup (gagal di tengah ganti file): buka lagi
            // dan tandai DB diganti.
            if (dbDitutup) {
                try {
                    DatabaseHelper.openFor(email)
                    AppState.tandaiDbDiganti()
                } catch (e: Exception) {
                    println("[DBTransfer] Gagal membuka DB kembali setelah kegagalan: ${e.message}")
                }
            }
        }
    }

    /**
     * Kirim **file DB lokal** ke server. Lawan dari `unduhDanGanti`: isi file
     * lokal dikirim utuh (dikompres gzip), dengan pencatatan di [AksiLog].
     */
    suspend fun kirimKeServer(
        email: String,
        baseUrl: String,
        client: HttpClient,
    ): HasilTransfer {
        val fase = AksiLog.faseMulai("salin_db_kirim", "email=$email")
        val hasil = kirimKeServerInternal(email, baseUrl, client)
        AksiLog.faseSelesai(
            "salin_db_kirim", fase, hasil.pesan,
            // byte yg dibaca = ukuran file lokal
            DatabaseFileIO.ukuran(getTenantDatabasePath(email)).coerceAtLeast(0),
        )
        AksiLog.catat(
            "salin_db_kirim", "Database", email,
            status = if (hasil.sukses) "sukses" else "gagal",
            pesan = hasil.pesan,
        )
        return hasil
    }

    private suspend fun kirimKeServerInternal(
        email: String,
        baseUrl: String,
        client: HttpClient,
    ): HasilTransfer {
        // Tutup & buka ulang dibungkus finally supaya koneksi selalu dibuka lagi;
        // kegagalan openFor hanya dicatat.
        var dbDitutup = false
        try {
            val path = getTenantDatabasePath(email)
            // Tutup koneksi lokal sebelum isi file dibaca.
            DatabaseHelper.tutupUntukGantiFile()
            dbDitutup = true

            val bytesRaw = DatabaseFileIO.bacaBytes(path)
                ?: return HasilTransfer(
                    false,
                    "Berkas DB lokal tidak terbaca: $path",
                    0,
                )
            // Kompres gzip sebelum POST; header X-Keiko-Gzip memberi tahu server.
            val bytes = DbGzip.kompres(bytesRaw)

            val url = "$baseUrl/api/Database/Upload?gz=1"
            val response = client.post(url) {
                header("X-Keiko-Konfirmasi", email)
                header("X-Keiko-Gzip", "1")  // gz: body kompres
                contentType(ContentType.Application.OctetStream)
                setBody(bytes)
            }
            val status = response.status

            // Success is decided only by a 2xx status, and the response body is not read.
            return if (status.value in 200..299) {
                HasilTransfer(
                    true,
                    "DB lokal terkirim ke server (${bytesRaw.size} byte, terkirim ${bytes.size} byte, status $status)",
                    bytesRaw.size.toLong(),
                )
            } else {
                HasilTransfer(
                    false,
                    "Server menolak DB lokal: status $status",
                    bytesRaw.size.toLong(),
                )
            }
        } catch (e: Exception) {
            val pesan = e.message ?: (e::class.simpleName ?: "tidak diketahui")
            return HasilTransfer(false, "Gagal mengirim DB ke server: $pesan", 0)
        } finally {
            if (dbDitutup) {
                try {
                    DatabaseHelper.openFor(email)
                    AppState.tandaiDbDiganti()
                } catch (e: Exception) {
                    println("[DBTransfer] Gagal membuka DB setelah kirim: ${e.message}")
                }
            }
        }
    }

    /**
     * Pulihkan DB tenant [email] dari berkas cadangan [cadangan] (hasil Backup). Berkasnya diperiksa
     * dulu (SQLite); DB lama disalin ke `<db>.sebelum-pulih-<stamp>` lalu diganti dan dibuka lagi.
     */
    suspend fun pulihkanDariBerkas(email: String, cadangan: String): HasilTransfer {
        val hasil = pulihkanDariBerkasInternal(email, cadangan)
        AksiLog.catat(
            "restore_db", "Database", java.io.File(cadangan).name,
            status = if (hasil.sukses) "sukses" else "gagal",
            pesan = hasil.pesan,
        )
        return hasil
    }

    private fun pulihkanDariBerkasInternal(email: String, cadangan: String): HasilTransfer {
        val bytes = DatabaseFileIO.bacaBytes(cadangan)
            ?: return HasilTransfer(false, "Berkas cadangan tidak terbaca: $cadangan", 0)
        val magic = "SQLite format 3\u0000".toByteArray(Charsets.UTF_8)
        if (bytes.size < 100 || !magic.indices.all { bytes[it] == magic[it] }) {
            return HasilTransfer(false, "Berkas cadangan bukan database SQLite (${bytes.size} byte) — DB tidak diubah", 0)
        }
        val path = getTenantDatabasePath(email)
        DatabaseHelper.tutupUntukGantiFile()
        try {
            val lama = DatabaseFileIO.buatCadangan(path, "sebelum-pulih-${System.currentTimeMillis()}")
            singkirkanSidecarLama(path)
            if (!DatabaseFileIO.tulisBytes(path, bytes)) {
                val kembali = lama != null && DatabaseFileIO.bacaBytes(lama)?.let { DatabaseFileIO.tulisBytes(path, it) } == true
                return HasilTransfer(false, "Gagal menulis DB ke $path — " + if (kembali) "DB lama dipulihkan" else "DB lama GAGAL dipulihkan", 0)
            }
            return HasilTransfer(
                true,
                "DB dipulihkan dari ${java.io.File(cadangan).name} (${bytes.size} byte). " +
                    (if (lama != null) "DB sebelumnya: $lama" else "Tidak ada DB sebelumnya."),
                bytes.size.toLong(),
            )
        } finally {
            try {
                DatabaseHelper.openFor(email)
                AppState.tandaiDbDiganti()
            } catch (e: Exception) {
                println("[DBTransfer] Gagal membuka DB setelah pulih: ${e.message}")
            }
        }
    }

    private fun singkirkanSidecarLama(path: String): String {
        val stamp = System.currentTimeMillis()
        val hasil = mutableListOf<String>()
        for (sidecar in arrayOf("$path-wal", "$path-shm")) {
            if (!DatabaseFileIO.ada(sidecar)) continue
            // Both sidecars share one stamp, so the -wal and -shm from the same replacement get
            // matching backup names.
            val tujuan = namaSidecarCadangan(sidecar, stamp)
            if (DatabaseFileIO.pindahkan(sidecar, tujuan)) {
                hasil += tujuan
            } else {
                // Tak bisa dipindah: hapus supaya sidecar lama tak ikut ke DB baru.
                DatabaseFileIO.hapus(sidecar)
                hasil += "$sidecar (dihapus, gagal dipindah)"
            }
        }
        return if (hasil.isEmpty()) "Tidak ada sidecar DB lama."
        else "Sidecar DB lama disingkirkan: ${hasil.joinToString(", ")}"
    }

    /** Hasil transfer: [sukses] bendera berhasil/gagal, [pesan] pesan untuk UI,
     *  [byte] jumlah byte yang ditransfer. */
    data class HasilTransfer(
        val sukses: Boolean,
        val pesan: String,
        val byte: Long = 0L,
    )

    /** Jumlah transaksi yang belum terkirim ke server dan apakah DB aman diganti. */
    data class PendingInfo(
        val jumlahPending: Int,
        val amanDiganti: Boolean,
    )
}
