/*
 * Runs the full reset in order: sets the busy flag, takes a backup on the IO dispatcher, calls
 * resetTransaksiData with the current epoch-millis time, reports a summary through lapor, then
 * calls BackgroundSyncManager.forcePushTransactions. The busy flag is cleared on both the success
 * path and the exception path.
 */
package snr.keikopos.feature.tools

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlin.time.Clock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.maintenance.resetTransaksiData
import snr.keikopos.global.ToastLevel
import snr.keikopos.services.BackgroundSyncManager

internal suspend fun resetDatabaseAction(
    sibuk: MutableState<Boolean>,
    scope: CoroutineScope,
    toastLevel: MutableState<ToastLevel>,
    snackbarHostState: SnackbarHostState
) {
    setSibuk(sibuk, true)
    try {
        // Buat backup dulu sebelum reset
        val backupPath = withContext(Dispatchers.IO) { backupDatabaseToPath() }
        val currentTime = Clock.System.now().toEpochMilliseconds()
        val hasil = resetTransaksiData(DatabaseHelper.database, currentTime)
        // The flag is cleared before the report and the push, so both run with busy already false.
        setSibuk(sibuk, false)

        // Ringkasan hasil reset
        val ringkasan = buildString {
            append("${hasil.barisDitandai} baris ditandai terhapus (${hasil.tabelDiproses} tabel)")
            if (hasil.stokDinolkan) append(" • stok dinolkan")
        }
        // If any table fails, the result is a Warning that gives the failure count and only the
        // first entry, and the backup path is not shown.
        if (hasil.gagal.isNotEmpty()) {
            lapor(scope, toastLevel, snackbarHostState,
                "$ringkasan • ${hasil.gagal.size} tabel gagal: ${hasil.gagal.first()}",
                ToastLevel.Warning)
        } else {
            // With no failures, a missing backup still lowers the level to Warning and shows
            // "(gagal dibuat)".
            lapor(scope, toastLevel, snackbarHostState,
                "$ringkasan. Backup: ${backupPath ?: "(gagal dibuat)"}",
                if (backupPath == null) ToastLevel.Warning else ToastLevel.Success)
        }
        // Langsung kirim penandaan terhapus ke server
        BackgroundSyncManager.forcePushTransactions()
    } catch (e: Exception) {
        // This also catches exceptions from the push. A Danger message can therefore follow a
        // success report that was already sent.
        setSibuk(sibuk, false)
        lapor(scope, toastLevel, snackbarHostState, "Reset gagal: ${e.message}", ToastLevel.Danger)
    }
}
