/*
 * Requests a master sync from BackgroundSyncManager, suspending until that call returns.
 */
package snr.sollero.feature.master

import snr.sollero.services.BackgroundSyncManager

private suspend fun triggerMasterSyncAfterSave() {
    BackgroundSyncManager.triggerMasterSync()
}
