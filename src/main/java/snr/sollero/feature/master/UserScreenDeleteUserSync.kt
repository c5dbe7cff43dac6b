/*
 * Delegates to BackgroundSyncManager.triggerMasterSync and returns its result as this function's
 * value.
 */
package snr.sollero.feature.master

import snr.sollero.services.BackgroundSyncManager

private suspend fun userScreenDeleteUserSync() = BackgroundSyncManager.triggerMasterSync()
