/*
 * Triggers a master sync on BackgroundSyncManager and holds no state itself.
 */
package snr.keikopos.feature.master

import snr.keikopos.services.BackgroundSyncManager

internal class TriggerMasterSync {
    operator fun invoke() {
        BackgroundSyncManager.triggerMasterSync()
    }
}
