package snr.keikopos.db.maintenance

import androidx.room.useReaderConnection
import androidx.room.useWriterConnection
import java.io.File
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.getDatabasePath
import snr.keikopos.db.getTenantDatabasePath

/** Tabel yang terisi saat login master sendiri (akun, hak akses, profil), bukan data usaha. */
private val TABEL_SESI = setOf("users", "hak_akses", "perusahaan", "room_master_table", "sqlite_sequence", "android_metadata")

/** Benar bila DB belum berisi data usaha apa pun (hanya tabel sesi yang terisi). */
suspend fun databaseLokalKosong(db: KeikoDatabase): Boolean = db.useReaderConnection { conn ->
    val tabel = conn.usePrepared("SELECT name FROM sqlite_master WHERE type = 'table'") { st ->
        buildList { while (st.step()) add(st.getText(0)) }
    }.filter { it !in TABEL_SESI }
    tabel.all { nama ->
        conn.usePrepared("SELECT EXISTS (SELECT 1 FROM \"$nama\")") { st -> st.step() && st.getLong(0) == 0L }
    }
}

/** Nama cadangan sidecar (-wal/-shm) DB yang disingkirkan: `<sidecar>.lama-<stamp>`. */
fun namaSidecarCadangan(sidecar: String, stamp: Long): String = "$sidecar.lama-$stamp"

/** Berkas DB yang sedang terbuka (DB tenant pemilik, atau DB bawaan). */
fun pathDatabaseAktif(): String = DatabaseHelper.pemilikDb?.let { getTenantDatabasePath(it) } ?: getDatabasePath()

/** Folder cadangan DB aktif: `backup/` di samping berkasnya. */
fun folderCadangan(): File = File(File(pathDatabaseAktif()).parentFile, "backup")

/** Berkas cadangan di [folderCadangan], terbaru dulu. */
fun daftarCadangan(): List<File> =
    folderCadangan().listFiles { f -> f.isFile && f.name.endsWith(".db") }.orEmpty().sortedByDescending { it.name }

private val formatStempel = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss-SSS")

/**
 * Salin isi DB ke `backup/keikopos-<waktu>.db` dengan `VACUUM INTO` (salinan utuh dan konsisten
 * walau DB sedang dipakai). Hasilnya path cadangan, atau null bila gagal.
 */
suspend fun KeikoDatabase.backupDatabaseFile(): String? = try {
    val tujuan = File(folderCadangan(), "keikopos-${LocalDateTime.now().format(formatStempel)}.db")
    tujuan.parentFile.mkdirs()
    useWriterConnection { conn ->
        conn.usePrepared("VACUUM INTO ?") { st ->
            st.bindText(1, tujuan.absolutePath)
            st.step()
        }
    }
    tujuan.absolutePath
} catch (e: Exception) {
    println("[Backup] gagal: ${e.message}")
    null
}

/**
 * Bangun ulang semua indeks (`REINDEX`), lalu periksa keutuhan DB. Gagal bila REINDEX gagal atau
 * pemeriksaan menemukan kerusakan; pesannya berisi temuan itu.
 */
suspend fun KeikoDatabase.reindexDatabase(): Result<Unit> = runCatching {
    val temuan = useWriterConnection { conn ->
        conn.usePrepared("REINDEX") { it.step() }
        conn.usePrepared("PRAGMA integrity_check") { st ->
            buildList { while (st.step()) add(st.getText(0)) }
        }
    }
    if (temuan != listOf("ok")) throw IllegalStateException(temuan.take(5).joinToString("; "))
}
