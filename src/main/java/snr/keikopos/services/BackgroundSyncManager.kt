package snr.keikopos.services

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import snr.keikopos.shared.repository.SyncProgress

/**
 * Background Sync Manager
 * Singleton to manage background synchronization across the app
 */
object BackgroundSyncManager {

    /**
     * SupervisorJob keeps one failed sync launch from cancelling the other launches in this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val _syncProgress = MutableStateFlow(SyncProgress())
    val syncProgress: StateFlow<SyncProgress> = _syncProgress.asStateFlow()

    val syncService = SyncService(null)

    val isSyncing = syncService.isSyncing
    val lastSyncResult = syncService.lastSyncResult

    @JvmName("ambilSyncService")
    fun getSyncService(): SyncService = syncService

    @JvmName("ambilLastSyncResult")
    fun getLastSyncResult(): StateFlow<SyncResult?> = lastSyncResult

    private val _forceSyncReport = MutableStateFlow<ForceSyncReport?>(null)
    /** Hasil aksi force sync terakhir (layar Force Sync). */
    val forceSyncReport: StateFlow<ForceSyncReport?> = _forceSyncReport.asStateFlow()

    /** Jalankan satu aksi force sync dengan progres, lalu catat laporannya. */
    private fun aksiPaksa(nama: String, aksi: suspend ((SyncProgress) -> Unit) -> List<ForceSyncError>) {
        scope.launch {
            _syncProgress.value = SyncProgress()
            val gagal = aksi { _syncProgress.value = it }
            _forceSyncReport.value = ForceSyncReport(nama, gagal.isEmpty(), lastSyncResult.value?.message.orEmpty(), gagal)
        }
    }

    private var isStarted = false

    /**
     * Start background sync
     */
    fun start() {
        // Guard makes repeated start calls a no-op until stop resets the flag.
        if (isStarted) return
        isStarted = true

        syncService.startBackgroundSyncAsync()
    }

    /**
     * Stop background sync
     */
    fun stop() {
        syncService.stopBackgroundSync()
        // Only the running launches are cancelled; the scope stays usable for later triggers.
        scope.coroutineContext.cancelChildren()
        isStarted = false
    }

    /** Hentikan sync latar dan tunggu putaran yang sedang berjalan selesai (sebelum DB diganti). */
    suspend fun stopDanTunggu() {
        syncService.stopBackgroundSync()
        isSyncing.first { !it }
        isStarted = false
    }

    /**
     * Trigger immediate sync
     */
    fun triggerImmediateSync() {
        println("[BackgroundSyncManager] Triggering immediate sync...")
        scope.launch {
            syncService.processPendingOnce()
        }
    }

    /**
     * Trigger immediate sync and wait for completion
     */
    suspend fun triggerImmediateSyncAndWait() {
        println("[BackgroundSyncManager] Triggering immediate sync (await)...")
        // Progress is reset before each awaited run so observers never see the previous run's
        // totals.
        _syncProgress.value = SyncProgress() // reset
        // Only this awaited path feeds syncProgress; the fire-and-forget triggers leave it
        // unchanged.
        syncService.processPendingOnce { progress ->
            _syncProgress.value = progress
        }
    }

    /**
     * Trigger master data sync immediately
     */
    fun triggerMasterSync() {
        println("[BackgroundSyncManager] Triggering master data sync...")
        scope.launch {
            syncService.syncMasterData()
        }
    }

    /**
     * Trigger FORCE master data sync immediately
     */
    fun forcePullAllMasterData() {
        println("[BackgroundSyncManager] Triggering FORCE master data sync...")
        aksiPaksa("Download Master", syncService::forceSyncMasterData)
    }

    /**
     * Trigger FORCE pull for transactions
     */
    fun forcePullTransactions() {
        println("[BackgroundSyncManager] Triggering FORCE pull for transactions...")
        aksiPaksa("Download Transaksi", syncService::forcePullTransactions)
    }

    /**
     * Trigger FORCE push for transactions
     */
    fun forcePushTransactions() {
        println("[BackgroundSyncManager] Triggering FORCE push for transactions...")
        aksiPaksa("Upload Transaksi", syncService::syncTransactions)
    }

    /** Kirim ulang semua transaksi lokal, juga yang sudah ditandai terkirim. */
    fun forceResendMissingTransactions() {
        aksiPaksa("Kirim Ulang Transaksi", syncService::kirimUlangTransaksi)
    }

    /**
     * Trigger FORCE push for master data
     */
    fun forcePushMasterData() {
        println("[BackgroundSyncManager] Triggering FORCE push for master data...")
        aksiPaksa("Upload Master", syncService::forcePushMasterData)
    }
}
