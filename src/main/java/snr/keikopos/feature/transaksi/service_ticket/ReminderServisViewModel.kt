package snr.keikopos.feature.transaksi.service_ticket

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.entities.DeviceCustomerEntity

/**
 * ViewModel kalkulator reminder servis berkala motor.
 *
 * Logika "siklus berulang": untuk setiap jenis perawatan, target servis
 * berikutnya = ((km_terakhir / interval) terbesar + 1) * interval.
 * Contoh: km 1.850, oli @ 2.000 → target 2.000, sisa 150.
 *         km 2.300, oli @ 2.000 → target 4.000, sisa 1.700.
 *
 * Status: TELAT (km sudah melewati kelipatan interval terakhir),
 * SEGERA (sisa <= 300 km), AMAN (sisa > 300).
 */
class ReminderServisViewModel {
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later load() calls still
     * run.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    private val db: KeikoDatabase get() = DatabaseHelper.database

    var devices by mutableStateOf<List<DeviceCustomerEntity>>(emptyList())

    var isLoading by mutableStateOf(true)

    fun load() {
        scope.launch {
            try {
                // A DAO failure is passed on to the outer catch, which logs it and ends loading.
                var list = try {
                    db.deviceCustomerDao().selectAll()
                } catch (e: Exception) {
                    throw e
                }
                // Tampilkan hanya device yang sudah punya catatan odometer
                list = list.filter { (it.kmTerakhir ?: 0.0) > 0.0 }
                devices = list
                isLoading = false
            } catch (e: Exception) {
                println("[ReminderServisVM] Error load: ${e.message}")
                // isLoading is cleared on the error path too, otherwise the loading state would
                // never end.
                isLoading = false
            }
        }
    }

    companion object {
        /** Hitung target servis berikutnya untuk setiap jadwal berdasarkan km sekarang. */
        fun computeReminders(kmTerakhir: Double): List<ReminderItem> {
            // Truncates the fractional km, so 1850.9 is treated as 1850 before the integer cycle
            // arithmetic.
            val km = kmTerakhir.toLong()
            return JADWAL_BERKALA.map { j ->
                val siklus = km / j.intervalKm * j.intervalKm
                val target = siklus + j.intervalKm
                val sisa = (target - km).coerceAtLeast(0L)
                val status = when {
                    sisa <= 0 -> "TELAT"
                    sisa <= 300 -> "SEGERA"
                    else -> "AMAN"
                }
                ReminderItem(j, target, sisa, status)
            }
        }

        /** Urutan urgensi: TELAT (0) < SEGERA (1) < AMAN (2). */
        fun urgencyRank(status: String): Int = when (status) {
            "TELAT" -> 0
            "SEGERA" -> 1
            else -> 2
        }
    }
}
