/*
 * Runs after a JenisModel is saved: it triggers the master-data sync, then passes the saved item
 * to the callback if one is given.
 */
package snr.keikopos.feature.master

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import snr.keikopos.models.JenisModel
import snr.keikopos.services.BackgroundSyncManager

internal suspend fun syncAndNotifyJenis(
    onResult: ((JenisModel) -> Unit)?,
    savedItem: JenisModel
) {
    BackgroundSyncManager.triggerMasterSync()
    if (onResult != null) {
        // Switches to the main dispatcher so the callback can update UI state.
        withContext(Dispatchers.Main) {
            onResult(savedItem)
        }
    }
}
