/*
 * Wraps a single call that asks BackgroundSyncManager to trigger its master sync.
 */
package snr.keikopos.feature.produksi

import snr.keikopos.services.BackgroundSyncManager

private fun triggerRekananMasterSync() {
    BackgroundSyncManager.triggerMasterSync()
}
