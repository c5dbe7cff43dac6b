package snr.keikopos.feature.laporan.rekap_kasir

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.global.formatCurrency
import snr.keikopos.hardware.ReceiptService
import snr.keikopos.models.RSalesDailyUser
import snr.keikopos.shared.repository.RepositorySwitcher

/**
 * Rekap kasir per hari: tiap kasir yang punya dokumen pada [RekapKasirState.selectedDate] mendapat
 * satu [RSalesDailyUser] (lewat [hitungRekapKasir]) dan rincian komponennya; komponen yang dipilih
 * dibuka dengan [bukaKomponen]. Modal dan setoran kasir dari Hitung Kas hari itu (0 bila belum ada).
 */
class RekapKasirViewModel(
    private val repositorySwitcher: RepositorySwitcher,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main),
    private val receiptService: ReceiptService = ReceiptService(),
) {
    var state by mutableStateOf(RekapKasirState(selectedDate = LocalDate.now().toString()))
        private set

    /** Rekap lengkap (dengan baris komponen) per kasir, urutan sama dengan [RekapKasirState.data]. */
    var rekapKasir by mutableStateOf<List<RekapKasirHarian>>(emptyList())
        private set

    /** Kasir dan komponen yang rinciannya sedang dibuka (user_id, kunci). */
    var komponenTerbuka by mutableStateOf<Pair<String, String>?>(null)
        private set

    private var muatKe = 0

    fun pilihTanggal(tanggal: String) {
        state = state.copy(selectedDate = tanggal)
    }

    /** Muat ulang rekap tanggal terpilih. */
    fun muat() {
        val tanggal = state.selectedDate.take(10)
        state = state.copy(isLoading = true, message = null)
        val ke = ++muatKe
        scope.launch {
            try {
                val dokumen = muatDokumenRekap(repositorySwitcher, tanggal, tanggal)
                val kasHarian = repositorySwitcher.localDailyUserRepository.getDailyUsers(tanggal)
                val hasil = kasirDalamRentang(dokumen, tanggal, tanggal).map { userId ->
                    val kas = kasHarian.firstOrNull { it.userId.equals(userId, ignoreCase = true) }
                    hitungRekapKasir(userId, tanggal, tanggal, modal = kas?.modal ?: 0.0, setoran = kas?.setoran ?: 0.0, dokumen = dokumen)
                }
                val voidSummary = ringkasanVoid(tanggal)
                if (ke != muatKe) return@launch
                rekapKasir = hasil
                state = state.copy(
                    isLoading = false,
                    data = hasil.map { it.rekap },
                    voidSummary = voidSummary,
                )
            } catch (e: Exception) {
                if (ke != muatKe) return@launch
                state = state.copy(isLoading = false, message = "Gagal memuat rekap: ${e.message}" to true)
            }
        }
    }

    /** Ringkasan nota yang dibatalkan pada [tanggal]; kosong bila tidak ada. */
    private suspend fun ringkasanVoid(tanggal: String): String {
        val void = DatabaseHelper.database.jualVoidDao().selectPeriode(tanggal, tanggal).filter { it.type == "VOID" }
        return if (void.isEmpty()) "" else "Void: ${void.size} nota (${formatCurrency(void.sumOf { it.hargaJual })})"
    }

    fun kasir(userId: String): RekapKasirHarian? = rekapKasir.firstOrNull { it.userId == userId }

    /** Nilai tukar point penjualan pada rekap [rekap]. */
    fun pointDari(rekap: RSalesDailyUser): Double =
        kasir(rekap.userId)?.komponen?.firstOrNull { it.kunci == "jual_point" }?.nilai ?: 0.0

    fun bukaKomponen(userId: String, kunci: String) {
        komponenTerbuka = userId to kunci
    }

    fun tutupKomponen() {
        komponenTerbuka = null
    }

    /** Cetak rekap [rekap] ke printer struk setelan. */
    fun cetak(rekap: RSalesDailyUser) {
        try {
            val berkas = receiptService.cetakRekapKasir(rekap.id, strukRekapKasir(rekap, pointDari(rekap), state.voidSummary,
                SessionManager.getInstance().printerWidth.toIntOrNull() ?: 58))
            state = state.copy(message = (berkas?.let { "Rekap tercetak ke ${it.path}" } ?: "Rekap dikirim ke printer") to false)
        } catch (e: Exception) {
            state = state.copy(message = (e.message ?: "Gagal mencetak rekap") to true)
        }
    }

    fun clearMessage() {
        state = state.copy(message = null)
    }
}
