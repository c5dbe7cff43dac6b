package snr.keikopos.shared.repository

import snr.keikopos.services.BackgroundSyncManager

/** Minta satu putaran sinkron segera (sesudah data lokal berubah), tanpa menunggu putaran latar. */
object SyncKick {
    fun minta() = BackgroundSyncManager.triggerImmediateSync()
}
