package snr.sollero.feature.master

import snr.sollero.services.BackgroundSyncManager

suspend fun triggerMasterSyncAfterSave() {
    BackgroundSyncManager.triggerMasterSync()
}
