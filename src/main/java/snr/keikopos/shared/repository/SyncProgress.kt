package snr.keikopos.shared.repository

/** Progres satu putaran sinkronisasi: entitas yang sedang diproses dan hitungannya. */
data class SyncProgress(
    val currentEntity: String = "",
    val completedCount: Int = 0,
    val totalCount: Int = 0,
)
