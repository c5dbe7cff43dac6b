/*
 * Fills the Compose state holders passed in: it raises sedangMuat, loads today's and yesterday's
 * dashboard data, builds a seven-point sales chart, lists up to three recent sales from the last
 * 30 days, then lowers sedangMuat. Steps run in order, and the chart reuses hariIni, so that must
 * be set first. Each fetch catches its failure, logs it and yields null or an empty list, so one
 * failed call does not stop the rest. Coroutine cancellation is rethrown.
 */
package snr.keikopos.feature.sections.home_android

import kotlin.coroutines.cancellation.CancellationException
import kotlin.time.Clock
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.TimeZone
import kotlinx.datetime.minus
import kotlinx.datetime.todayIn
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.models.DashboardModel
import snr.keikopos.shared.repository.DashboardRepository

internal class HomeAndroidLoader(private val sedangMuat: androidx.compose.runtime.MutableState<Boolean>, private val dashboardRepository: DashboardRepository, private val hariIni: androidx.compose.runtime.MutableState<DashboardModel?>, private val kemarin: androidx.compose.runtime.MutableState<DashboardModel?>, private val grafik: androidx.compose.runtime.MutableState<List<Pair<String, Double>>>, private val terakhir: androidx.compose.runtime.MutableState<List<NotaTerakhir>>) {
    suspend fun load() { 
        sedangMuat.value = true; 
        val t = TimeZone.currentSystemDefault()
        val today = Clock.System.todayIn(t) 
        // Dates are the system zone's local date, passed as "yyyy-MM-dd" and widened by ambil to a
        // full-day range.
        hariIni.value = ambil(dashboardRepository, today.toString()) 
        kemarin.value = ambil(dashboardRepository, today.minus(1, DateTimeUnit.DAY).toString()) 
        val g = mutableListOf<Pair<String, Double>>() 
        // Counting 6 down to 0 puts the oldest day first and today last, so seven entries in all.
        // A day without data plots as 0.0.
        for (i in 6 downTo 0) { 
            val d = today.minus(i, DateTimeUnit.DAY) 
            // LABEL_HARI is indexed by the ordinal of dayOfWeek, where Monday is 0 and Sunday is
            // 6.
            val label = if (i == 0) "Hari ini" else LABEL_HARI[d.dayOfWeek.ordinal] 
            val m = if (i == 0) hariIni.value else ambil(dashboardRepository, d.toString()) 
            g.add(label to (m?.totalSales ?: 0.0)) 
        }
        grafik.value = g; 
        println("[HomeAndroid] grafik 7 hari: ${grafik.value.joinToString { "${it.first}=${it.second}" }}")
        
        // Recent sales via RepositoryHelper. 3 nota terakhir dalam 30 hari terakhir.
        terakhir.value = runCatching {
            val dari = today.minus(30, DateTimeUnit.DAY).toString()
            val res = RepositoryHelper.switcher.jualRepository.getRecentSales(
                page = 1, itemsPerPage = 3,
                startDate = "$dari 00:00:00",
                endDate = "$today 23:59:59"
            )
            res?.items?.map { r ->
                val jam = r.tanggal?.takeIf { it.length >= 16 }?.substring(11, 16) ?: ""
                NotaTerakhir(
                    noTrx = r.noTrx,
                    namaCustomer = r.namaCustomer?.takeIf { it.isNotBlank() } ?: "Umum",
                    jam = jam,
                    total = r.total?.toDouble() ?: 0.0,
                    lunas = r.lunas == true
                )
            } ?: emptyList()
        }.getOrElse { e -> if (e is CancellationException) throw e; println("[HomeAndroid] getRecentSales gagal: ${e.message}"); emptyList() }
        sedangMuat.value = false 
    }
    private suspend fun ambil(repo: DashboardRepository, tgl: String): DashboardModel? = runCatching { repo.getDashboardData("$tgl 00:00:00", "$tgl 23:59:59") }.getOrElse { e -> if (e is CancellationException) throw e; println("[HomeAndroid] getDashboardData($tgl) gagal: ${e.message}"); null }

}
