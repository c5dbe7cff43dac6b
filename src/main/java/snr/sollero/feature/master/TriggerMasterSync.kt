/*
 * Forwards directly to BackgroundSyncManager.triggerMasterSync, with no arguments and no handling
 * of its own.
 */
package snr.sollero.feature.master

import snr.sollero.services.BackgroundSyncManager

private fun triggerMasterSync() {
    BackgroundSyncManager.triggerMasterSync()
}
