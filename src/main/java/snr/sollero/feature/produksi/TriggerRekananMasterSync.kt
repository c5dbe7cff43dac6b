/*
 * Starts a master sync by calling triggerMasterSync on BackgroundSyncManager, with no arguments or
 * result.
 */
package snr.sollero.feature.produksi

import snr.sollero.services.BackgroundSyncManager

private fun triggerRekananMasterSync() {
    BackgroundSyncManager.triggerMasterSync()
}
