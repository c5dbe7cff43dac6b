/*
 * Builds the unsynced queue at read time by scanning the SQLite schema, with no fixed table list
 * beyond TabelSinkron. The two flows poll that scan on a timer. The push method reports progress
 * as the drop in queue size before and after the session sync.
 */
package snr.keikopos.shared.repository

import androidx.room.useReaderConnection
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.models.STAND_ALONETransaction
import snr.keikopos.services.BackgroundSyncManager

/**
 * Antrean data lokal yang belum terkirim ke server: setiap baris bertanda `isSynced = 0` di tabel
 * yang disinkronkan ([TabelSinkron]).
 */
class SyncRepository(private val db: KeikoDatabase) {

    /**
     * Timestamps are shown in the device's default time zone.
     */
    private val formatWaktu = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault())

    /** Jumlah transaksi yang belum terkirim, dihitung ulang tiap [jedaMs]. */
    fun getUnsyncedCountFlow(jedaMs: Long = 5_000): kotlinx.coroutines.flow.Flow<Int> = kotlinx.coroutines.flow.flow {
        // The loop only ends when the collector is cancelled, at the delay.
        while (true) {
            // A failed scan emits 0, and the flow keeps running.
            emit(runCatching { getAllUnsyncedTransactions().size }.getOrDefault(0))
            kotlinx.coroutines.delay(jedaMs)
        }
    }

    /** Daftar [getAllUnsyncedTransactions], dibaca ulang tiap [jedaMs]. */
    fun getAllUnsyncedTransactionsFlow(jedaMs: Long = 5_000): kotlinx.coroutines.flow.Flow<List<STAND_ALONETransaction>> = kotlinx.coroutines.flow.flow {
        while (true) {
            // A failed scan emits an empty list rather than ending the flow.
            emit(runCatching { getAllUnsyncedTransactions() }.getOrDefault(emptyList()))
            kotlinx.coroutines.delay(jedaMs)
        }
    }

    /** Kirim transaksi yang belum terkirim lewat sinkron sesi; kembali jumlah yang terkirim. */
    suspend fun pushAllUnsyncedTransactions(): Int {
        // The result is the count before minus the count after. For example, 7 before and 2 after
        // returns 5.
        val sebelum = getAllUnsyncedTransactions().size
        BackgroundSyncManager.syncService.syncTransactions()
        return sebelum - getAllUnsyncedTransactions().size
    }

    /** Tarik ulang transaksi dari server. */
    suspend fun pullTransactions() {
        BackgroundSyncManager.syncService.forcePullTransactions()
    }

    suspend fun getAllUnsyncedTransactions(): List<STAND_ALONETransaction> = db.useReaderConnection { conn ->
        val tabel = conn.usePrepared("SELECT name FROM sqlite_master WHERE type = 'table'") { st ->
            buildList { while (st.step()) add(st.getText(0)) }
        }
        // Only tables that have an isSynced column and also appear in TabelSinkron.semua are read.
        // All others contribute nothing.
        tabel.flatMap { nama ->
            val kolom = conn.usePrepared("PRAGMA table_info(\"$nama\")") { st ->
                buildList { while (st.step()) add(st.getText(1)) }
            }
            if ("isSynced" !in kolom || nama !in TabelSinkron.semua) return@flatMap emptyList()
            // Tables without an id column use SQLite's rowid as the key.
            val kunci = if ("id" in kolom) "id" else "rowid"
            // lastUpdated is preferred over rowVersion. If neither column exists, the constant 0
            // is selected, so createdAt stays empty.
            val waktu = listOf("lastUpdated", "rowVersion").firstOrNull { it in kolom }
            conn.usePrepared("SELECT $kunci, ${waktu ?: "0"} FROM \"$nama\" WHERE isSynced = ?") { st ->
                st.bindLong(1, 0)
                buildList {
                    while (st.step()) {
                        val ms = st.getLong(1)
                        // The type is the table name with underscores turned into spaces, so
                        // "Stock_Opname" becomes "Stock Opname".
                        add(
                            STAND_ALONETransaction(
                                id = st.getText(0),
                                type = nama.replace('_', ' '),
                                createdAt = if (ms > 0) formatWaktu.format(Instant.ofEpochMilli(ms)) else "",
                            )
                        )
                    }
                }
            }
        }
    }
}
