/*
 * Forwards to BackgroundSyncManager.triggerMasterSync with no arguments and returns nothing.
 */
package snr.sollero.feature.master

import snr.sollero.services.BackgroundSyncManager

fun syncMasterAfterDelete() {
    BackgroundSyncManager.triggerMasterSync()
}
