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
import snr.keikopos.shared.repository.SyncTracker
import snr.keikopos.shared.repository.TabelSinkron

/**
 * Sinkronisasi data tenant dengan server (LAN atau awan) lewat repository sesi. Mode STAND_ALONE
 * tidak punya server, jadi setiap putaran langsung selesai.
 *
 * @param switcherTetap switcher yang dipakai; null = switcher sesi [RepositoryHelper.switcher].
 */
class SyncService(private val switcherTetap: RepositorySwitcher?) {

    /** Satu langkah sinkron: nama entitas dan aksinya (kembali jumlah baris yang berpindah). */
    private class Langkah(val entitas: String, val jalankan: suspend (RepositorySwitcher) -> Int)

    private fun tarik(tabel: List<String>, dariAwal: Boolean = false) =
        tabel.map { t -> Langkah(t) { it.sinkronTabelRepository.tarik(t, dariAwal) } }

    private fun kirim(tabel: List<String>, semua: Boolean = false) =
        tabel.map { t -> Langkah(t) { it.sinkronTabelRepository.kirim(t, semua) } }

    private val langkahUser = listOf(
        Langkah("User") { it.userRepository.downloadDelta(); 0 },
        Langkah("Hak Akses") { it.hakAksesRepository.downloadDelta(); 0 },
    )

    private val langkahMaster = langkahUser + tarik(TabelSinkron.master) + kirim(TabelSinkron.master)

    private val _isSyncing = MutableStateFlow(false)
    val isSyncing: StateFlow<Boolean> = _isSyncing.asStateFlow()

    @JvmName("ambilIsSyncing")
    fun isSyncing(): StateFlow<Boolean> = isSyncing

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

    /**
     * Satu putaran: tarik perubahan data master dan transaksi dari server, lalu kirim baris lokal
     * yang belum terkirim; progres dilaporkan per entitas.
     */
    suspend fun processPendingOnce(onProgress: (SyncProgress) -> Unit = {}) =
        jalankan(langkahUser + tarik(TabelSinkron.semua) + kirim(TabelSinkron.semua), onProgress)

    suspend fun syncMasterData() = jalankan(langkahMaster) {}

    /** Tarik ulang semua baris data master dari server. */
    suspend fun forceSyncMasterData(onProgress: (SyncProgress) -> Unit = {}) = jalankan(langkahUser + tarik(TabelSinkron.master, dariAwal = true), onProgress)

    /** Kirim transaksi lokal yang belum terkirim. */
    suspend fun syncTransactions(onProgress: (SyncProgress) -> Unit = {}) = jalankan(kirim(TabelSinkron.transaksi), onProgress)

    suspend fun forcePushMasterData(onProgress: (SyncProgress) -> Unit = {}) = jalankan(kirim(TabelSinkron.master), onProgress)

    /** Tarik ulang semua baris transaksi dari server. */
    suspend fun forcePullTransactions(onProgress: (SyncProgress) -> Unit = {}) = jalankan(tarik(TabelSinkron.transaksi, dariAwal = true), onProgress)

    /** Kirim ulang semua transaksi lokal; yang sudah ada di server hanya ditimpa dengan isi yang sama. */
    suspend fun kirimUlangTransaksi(onProgress: (SyncProgress) -> Unit = {}) = jalankan(kirim(TabelSinkron.transaksi, semua = true), onProgress)

    private suspend fun jalankan(langkah: List<Langkah>, onProgress: (SyncProgress) -> Unit): List<ForceSyncError> = kunci.withLock {
        val sw = switcher
        if (sw.mode == OperationMode.STAND_ALONE) {
            _lastSyncResult.value = SyncResult(true, "STAND_ALONE: tidak ada server")
            return@withLock emptyList()
        }
        _isSyncing.value = true
        val gagal = mutableListOf<ForceSyncError>()
        val pindah = mutableMapOf<String, Int>()
        try {
            for ((i, l) in langkah.withIndex()) {
                onProgress(SyncProgress(l.entitas, i, langkah.size))
                val hasil = runCatching { l.jalankan(sw) }
                hasil.onSuccess { n ->
                    JejakSync.tandai(l.entitas)
                    if (n > 0) pindah[l.entitas] = (pindah[l.entitas] ?: 0) + n
                }
                val galat = hasil.exceptionOrNull() ?: continue
                gagal += ForceSyncError(l.entitas, 1, galat.message ?: galat::class.simpleName.orEmpty())
                // Server tak terjangkau: langkah berikutnya pasti gagal juga; baris tetap menunggu.
                if (galat is java.io.IOException) break
            }
            onProgress(SyncProgress("Selesai", langkah.size, langkah.size))
            SyncTracker.summary = pindah.entries.joinToString(" · ") { "${it.key} ${it.value}" }
            _lastSyncResult.value = if (gagal.isEmpty()) SyncResult(true, "Sinkron selesai")
            else SyncResult(false, gagal.joinToString("; ") { "${it.entity}: ${it.message}" })
            gagal
        } finally {
            _isSyncing.value = false
        }
    }
}
