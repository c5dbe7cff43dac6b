/*
 * Runs a database backup on the IO dispatcher while sibuk is true, then reports through lapor: a
 * success toast with the backup path, or a danger toast when no path comes back.
 */
package snr.keikopos.feature.tools

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import snr.keikopos.global.ToastLevel

internal suspend fun backupDatabase(
    sibuk: MutableState<Boolean>,
    scope: CoroutineScope,
    toastLevel: MutableState<ToastLevel>,
    snackbarHostState: SnackbarHostState,
) {
    sibuk.value = true
    // A null path means the backup failed and selects the danger branch below.
    val path = withContext(Dispatchers.IO) { backupDatabaseToPath() }
    sibuk.value = false
    if (path != null) {
        lapor(scope, toastLevel, snackbarHostState,
            "Backup tersimpan: $path", ToastLevel.Success)
    } else {
        lapor(scope, toastLevel, snackbarHostState,
            "Backup gagal — pastikan database sudah terbuka lalu coba lagi.", ToastLevel.Danger)
    }
}
