/*
 * Rebuilds the database indexes while sibuk is true, logging the action first, then reports the
 * Result through lapor as a success or danger toast.
 */
package snr.keikopos.feature.tools

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.maintenance.reindexDatabase
import snr.keikopos.global.ToastLevel
import snr.keikopos.shared.repository.AksiLog

internal suspend fun runReindex(
    sibuk: MutableState<Boolean>,
    scope: CoroutineScope,
    toastLevel: MutableState<ToastLevel>,
    snackbarHostState: SnackbarHostState,
) {
    sibuk.value = true
    // Logged before the reindex runs, so the entry is written even when the reindex fails.
    AksiLog.catat("reindex_db", "Database")
    val r = DatabaseHelper.database.reindexDatabase()
    sibuk.value = false
    if (r.isSuccess) {
        lapor(scope, toastLevel, snackbarHostState,
            "Indeks dibangun ulang (REINDEX selesai).", ToastLevel.Success)
    } else {
        // If the exception has no message, the template renders the text null.
        lapor(scope, toastLevel, snackbarHostState,
            "REINDEX gagal: ${r.exceptionOrNull()?.message}", ToastLevel.Danger)
    }
}
