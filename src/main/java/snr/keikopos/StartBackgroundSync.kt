package snr.keikopos

import snr.keikopos.services.BackgroundSyncManager

/** Mulai sinkronisasi latar belakang. */
internal fun startBackgroundSync() {
    // Starts the shared background sync manager; this function adds no guard against repeat calls.
    BackgroundSyncManager.start()
}
