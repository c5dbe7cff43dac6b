/*
 * Asks BackgroundSyncManager to start a master sync after a delete.
 */
package snr.keikopos.feature.master

import snr.keikopos.services.BackgroundSyncManager

private suspend fun triggerSyncAfterDelete() {
    BackgroundSyncManager.triggerMasterSync()
}
