/*
 * Recognizes the Tools section with the SYNC_DATA key as a menu action, and runs that action by
 * asking BackgroundSyncManager for an immediate sync.
 */
package snr.sollero.feature.sections.home_android

import snr.sollero.feature.NavigationItem
import snr.sollero.services.BackgroundSyncManager

object EntriAksiMenu {
    const val SYNC_DATA = "Sync Data"

    fun kunciTindakan(bagian: NavigationItem, kunci: String): Boolean =
        bagian == NavigationItem.Tools && kunci == SYNC_DATA

    fun jalankan(
        bagian: NavigationItem,
        kunci: String,
        sedangSync: Boolean = BackgroundSyncManager.isSyncing.value
    ): Boolean {
        if (!kunciTindakan(bagian, kunci)) return false
        if (!sedangSync) BackgroundSyncManager.triggerImmediateSync()
        // Returns true whenever the pair matched, even when a sync already in progress meant no
        // new sync was triggered.
        return true
    }
}
