/*
 * Delegates to BackgroundSyncManager's triggerMasterSync, passing no arguments and returning
 * nothing to the caller.
 */
package snr.sollero.feature.master

import snr.sollero.services.BackgroundSyncManager

suspend fun runMasterSync(
) {
    BackgroundSyncManager.triggerMasterSync()
}
