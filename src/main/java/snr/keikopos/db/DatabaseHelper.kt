package snr.keikopos.db

import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.driver.bundled.BundledSQLiteDriver
import java.io.File
import kotlinx.coroutines.Dispatchers
import snr.keikopos.shared.laporan.SumberDataStok

/** Folder data aplikasi di home pengguna (sama dengan folder log pindah tenant). */
fun folderData(): File = File(System.getProperty("user.home"), ".sollero")

/** Berkas DB bawaan, dipakai selama belum ada tenant yang login. */
fun getDatabasePath(): String = File(folderData(), "keikopos.db").absolutePath

/** Nama folder aman untuk email tenant: huruf kecil, karakter di luar [a-z0-9._@-] jadi '_'. */
fun sanitizeTenantFolder(email: String): String =
    email.trim().lowercase().replace(Regex("[^a-z0-9._@-]"), "_")

/** Berkas DB milik tenant [email]. */
fun getTenantDatabasePath(email: String): String =
    File(File(folderData(), "tenant/" + sanitizeTenantFolder(email)), "keikopos.db").absolutePath

/** Ukuran berkas DB tenant dalam byte; 0 bila belum ada. */
fun ukuranDbTenant(email: String): Long = File(getTenantDatabasePath(email)).length()

fun getDatabaseBuilder(path: String): RoomDatabase.Builder<KeikoDatabase> {
    File(path).parentFile?.mkdirs()
    return Room.databaseBuilder<KeikoDatabase>(name = path)
        .setDriver(BundledSQLiteDriver())
        .setQueryCoroutineContext(Dispatchers.IO)
}

/**
 * DB yang sedang terbuka. Satu berkas per tenant; sebelum login dipakai DB bawaan.
 */
object DatabaseHelper {
    @Volatile
    private var terbuka: KeikoDatabase? = null

    /** Email pemilik DB yang terbuka; null selama DB bawaan yang dipakai. */
    @Volatile
    var pemilikDb: String? = null
        private set

    /** Pesan galat pembukaan DB terakhir; null bila berhasil. */
    @Volatile
    var galatTerakhir: String? = null
        private set

    val database: KeikoDatabase
        get() = terbuka ?: synchronized(this) { terbuka ?: buka(pemilikDb) }

    @JvmName("ambilDatabase")
    fun getDatabase(): KeikoDatabase = database

    /** Sumber data stok atas DB yang terbuka. */
    val sumberDataStok: SumberDataStok get() = SumberDataStok(database)

    @JvmName("ambilSumberDataStok")
    fun getSumberDataStok(): SumberDataStok = sumberDataStok

    /** Sumber data produksi (BOM) atas DB yang terbuka. */
    fun getSumberDataProduksi(): snr.keikopos.shared.laporan.SumberDataProduksi = snr.keikopos.shared.laporan.SumberDataProduksi(database)

    /** Sumber data operasional (akun kas/bank) atas DB yang terbuka. */
    val sumberDataOperasional: snr.keikopos.shared.laporan.SumberDataOperasional
        get() = snr.keikopos.shared.laporan.SumberDataOperasional(database)

    @JvmName("ambilPemilikDb")
    fun getPemilikDb(): String? = pemilikDb

    /** Tutup DB aktif lalu buka DB milik [email] (null atau kosong: DB bawaan). */
    @Synchronized
    fun openFor(email: String?) {
        val pemilik = email?.trim()?.lowercase()?.takeIf { it.isNotEmpty() }
        if (terbuka != null && pemilik == pemilikDb) return
        tutupUntukGantiFile()
        buka(pemilik)
    }

    /** Tutup DB aktif agar berkasnya boleh diganti; akses berikutnya membuka ulang. */
    @Synchronized
    fun tutupUntukGantiFile() {
        terbuka?.close()
        terbuka = null
    }

    private fun buka(pemilik: String?): KeikoDatabase {
        val path = if (pemilik == null) getDatabasePath() else getTenantDatabasePath(pemilik)
        return try {
            getDatabaseBuilder(path).build().also {
                terbuka = it
                pemilikDb = pemilik
                galatTerakhir = null
            }
        } catch (e: Exception) {
            galatTerakhir = e.message ?: e::class.simpleName
            throw e
        }
    }
}
