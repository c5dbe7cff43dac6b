/*
 * Returns the result of BackgroundSyncManager.triggerMasterSync; the body matches the delete-user
 * sync helper.
 */
package snr.sollero.feature.master

import snr.sollero.services.BackgroundSyncManager

private suspend fun userScreenSaveUserSync() = BackgroundSyncManager.triggerMasterSync()
