package snr.keikopos.services

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.shared.repository.OperationMode
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.shared.repository.SyncProgress

/**
 * Sinkronisasi data tenant dengan server (LAN atau awan) lewat repository sesi. Mode STAND_ALONE
 * tidak punya server, jadi setiap putaran langsung selesai.
 *
 * @param switcherTetap switcher yang dipakai; null = switcher sesi [RepositoryHelper.switcher].
 */
class SyncService(private val switcherTetap: RepositorySwitcher?) {

    /** Satu langkah tarik data master: nama entitas dan aksinya. */
    private class Langkah(val entitas: String, val jalankan: suspend (RepositorySwitcher) -> Unit)

    private val langkahMaster = listOf(
        Langkah("User") { it.userRepository.downloadDelta() },
        Langkah("Hak Akses") { it.hakAksesRepository.downloadDelta() },
    )

    private val _isSyncing = MutableStateFlow(false)
    val isSyncing: StateFlow<Boolean> = _isSyncing.asStateFlow()

    private val _lastSyncResult = MutableStateFlow<SyncResult?>(null)
    val lastSyncResult: StateFlow<SyncResult?> = _lastSyncResult.asStateFlow()

    private val kunci = Mutex()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var loop: Job? = null

    private val switcher: RepositorySwitcher get() = switcherTetap ?: RepositoryHelper.switcher

    /** Putaran latar tiap 30 detik sampai [stopBackgroundSync]. */
    fun startBackgroundSyncAsync() {
        if (loop?.isActive == true) return
        loop = scope.launch {
            while (isActive) {
                processPendingOnce()
                delay(30_000)
            }
        }
    }

    fun stopBackgroundSync() {
        loop?.cancel()
        loop = null
    }

    /** Satu putaran: tarik perubahan data master dari server; progres dilaporkan per entitas. */
    suspend fun processPendingOnce(onProgress: (SyncProgress) -> Unit = {}) = jalankan(langkahMaster, onProgress)

    suspend fun syncMasterData() = jalankan(langkahMaster) {}

    suspend fun forceSyncMasterData() = jalankan(langkahMaster) {}

    /** Transaksi lokal belum punya antrean kirim; putaran ini hanya mencatat hasilnya. */
    suspend fun syncTransactions() = jalankan(emptyList()) {}

    suspend fun forcePushMasterData() = jalankan(emptyList()) {}

    private suspend fun jalankan(langkah: List<Langkah>, onProgress: (SyncProgress) -> Unit) = kunci.withLock {
        val sw = switcher
        if (sw.mode == OperationMode.STAND_ALONE) {
            _lastSyncResult.value = SyncResult(true, "STAND_ALONE: tidak ada server")
            return@withLock
        }
        _isSyncing.value = true
        val gagal = mutableListOf<String>()
        try {
            langkah.forEachIndexed { i, l ->
                onProgress(SyncProgress(l.entitas, i, langkah.size))
                runCatching { l.jalankan(sw) }
                    .onSuccess { JejakSync.tandai(l.entitas) }
                    .onFailure { gagal += "${l.entitas}: ${it.message}" }
            }
            onProgress(SyncProgress("Selesai", langkah.size, langkah.size))
            _lastSyncResult.value = if (gagal.isEmpty()) SyncResult(true, "Sinkron selesai")
            else SyncResult(false, gagal.joinToString("; "))
        } finally {
            _isSyncing.value = false
        }
    }
}
