/*
 * Keeps three Compose-observable report states (balance sheet, profit and loss, general ledger)
 * and fills them from repositories on a background coroutine scope. Each load method launches a
 * coroutine that first marks its state as loading, then calls the repository and replaces the
 * state with a copy holding either the results or an error message at Danger level. The account
 * list for the ledger is fetched once, at construction. consumeToast clears the messages of all
 * three states, and dispose cancels the scope, so later launches do nothing.
 */
package snr.keikopos.feature.akuntansi.laporan

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import snr.keikopos.db.entities.AkunEntity
import snr.keikopos.global.ToastLevel
import snr.keikopos.shared.repository.RepositorySwitcher

class LaporanAkuntansiViewModel(
    private val repositorySwitcher: RepositorySwitcher
) {
    /**
     * SupervisorJob keeps one failed load from cancelling the others, and the Default dispatcher
     * means state is written off the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val laporanRepository = repositorySwitcher.getLaporanAkuntansiRepository()
    private val coARepository = repositorySwitcher.getCoARepository()

    var neracaState by mutableStateOf(NeracaState())
        private set

    var labaRugiState by mutableStateOf(LabaRugiState())
        private set

    var bukuBesarState by mutableStateOf(BukuBesarState())
        private set

    init {
        loadAllAkun()
    }

    // ===== NERACA =====

    fun loadNeraca(tanggal: Long = System.currentTimeMillis()) {
        scope.launch {
            // The requested date is stored before the fetch. On failure the previous items and
            // totals remain, next to the new date.
            neracaState = neracaState.copy(isLoading = true, tanggal = tanggal)
            try {
                val items = laporanRepository.getNeraca(tanggal)
                // Items are split by exact category string, so an item in any other category
                // counts toward neither total.
                val aktiva = items.filter { it.namaCategory == "AKTIVA" }
                val passiva = items.filter { it.namaCategory == "PASSIVA" }
                neracaState = neracaState.copy(
                    items = items,
                    totalAktiva = aktiva.sumOf { it.saldo },
                    totalPassiva = passiva.sumOf { it.saldo },
                    isLoading = false
                )
            } catch (e: Exception) {
                neracaState = neracaState.copy(
                    isLoading = false,
                    message = "Gagal memuat neraca: ${e.message}",
                    toastLevel = ToastLevel.Danger
                )
            }
        }
    }

    // ===== LABA RUGI =====

    fun loadLabaRugi(from: Long, to: Long) {
        scope.launch {
            labaRugiState = labaRugiState.copy(isLoading = true, from = from, to = to)
            try {
                val data = laporanRepository.getLabaRugi(from, to)
                labaRugiState = labaRugiState.copy(data = data, isLoading = false)
            } catch (e: Exception) {
                labaRugiState = labaRugiState.copy(
                    isLoading = false,
                    message = "Gagal memuat laba rugi: ${e.message}",
                    toastLevel = ToastLevel.Danger
                )
            }
        }
    }

    // ===== BUKU BESAR =====

    private fun loadAllAkun() {
        scope.launch {
            try {
                // first() reads only the first emission, so accounts changed later do not reach
                // allAkun until a new view model is made.
                coARepository.getAllAkun().first().let { akun ->
                    bukuBesarState = bukuBesarState.copy(allAkun = akun)
                }
            } catch (e: Exception) {
                bukuBesarState = bukuBesarState.copy(
                    message = "Gagal memuat daftar akun: ${e.message}",
                    toastLevel = ToastLevel.Danger
                )
            }
        }
    }

    fun loadBukuBesar(kodeAkun: String, from: Long, to: Long) {
        scope.launch {
            bukuBesarState = bukuBesarState.copy(isLoading = true, from = from, to = to)
            try {
                // Both calls run in sequence. If either throws, items and akun keep their old
                // values, while from and to already hold the new range.
                val info = laporanRepository.getBukuBesar(kodeAkun, from, to)
                val akun = coARepository.getAkunById(kodeAkun)
                bukuBesarState = bukuBesarState.copy(items = info.items, akun = akun, isLoading = false)
            } catch (e: Exception) {
                bukuBesarState = bukuBesarState.copy(
                    isLoading = false,
                    message = "Gagal memuat buku besar: ${e.message}",
                    toastLevel = ToastLevel.Danger
                )
            }
        }
    }

    fun onBukuBesarSearchChanged(query: String) {
        // Only stores the text; nothing here filters items or accounts.
        bukuBesarState = bukuBesarState.copy(query = query)
    }

    fun onAkunSelected(akun: AkunEntity) {
        // Does not reload the ledger items, which still belong to the last loadBukuBesar call.
        bukuBesarState = bukuBesarState.copy(akun = akun)
    }

    fun consumeToast() {
        // All three messages are cleared together, whichever state raised the toast; toastLevel
        // stays as it was.
        neracaState = neracaState.copy(message = null)
        labaRugiState = labaRugiState.copy(message = null)
        bukuBesarState = bukuBesarState.copy(message = null)
    }

    fun dispose() {
        scope.cancel()
    }
}
