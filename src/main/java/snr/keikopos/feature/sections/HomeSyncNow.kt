/*
 * Runs syncAll on the repository, or prints a skip message when the repository is null.
 */
package snr.keikopos.feature.sections

import snr.keikopos.shared.repository.SyncRepository

private suspend fun syncNowFromHome(syncRepository: SyncRepository?) {
    if (syncRepository != null) {
        syncRepository.syncAll()
    } else {
        println("[HomeSection] Sync Sekarang dilewati: switcher sesi belum siap")
    }
}
