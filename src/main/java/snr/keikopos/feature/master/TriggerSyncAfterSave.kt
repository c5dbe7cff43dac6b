/*
 * Makes the same master sync request as the delete path, but after a save.
 */
package snr.keikopos.feature.master

import snr.keikopos.services.BackgroundSyncManager

private suspend fun triggerSyncAfterSave() {
    BackgroundSyncManager.triggerMasterSync()
}
