/*
 * Renders the portrait phone home screen from five Compose state holders that start empty and are
 * handed to HomeAndroidLoader, whose load() runs inside a LaunchedEffect. The sales cards, the bar
 * chart and the recent-note rows read those states, so they recompose as values arrive. The four
 * counters come straight from the parameters and are shown as given. While sedangMuat stays true,
 * the two sales cards show an ellipsis instead of an amount.
 */
package snr.keikopos.feature.sections.home_android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.data.SessionManager
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.formatCurrency
import snr.keikopos.models.DashboardModel
import snr.keikopos.shared.repository.DashboardRepository

/** Nama hari singkat, Senin dulu (urutan DayOfWeek). */
internal val LABEL_HARI = listOf("Sen", "Sel", "Rab", "Kam", "Jum", "Sab", "Min")

/**
 * Beranda ponsel (potret): penjualan hari ini dan kemarin, grafik tujuh hari, tiga nota terakhir
 * dan penanda antrean, pending, stok menipis dan harga PPOB di bawah modal.
 */
@Composable
fun HomeAndroidSection(
    sessionManager: SessionManager,
    belumTerkirim: Int,
    pending: Int,
    stokMenipis: Int,
    ppobDiBawahModal: Int,
    dashboardRepository: DashboardRepository,
) {
    // Starts true so the first frame shows placeholders rather than zero sales before any load has
    // finished.
    val sedangMuat = remember { mutableStateOf(true) }
    val hariIni = remember { mutableStateOf<DashboardModel?>(null) }
    val kemarin = remember { mutableStateOf<DashboardModel?>(null) }
    val grafik = remember { mutableStateOf(emptyList<Pair<String, Double>>()) }
    val terakhir = remember { mutableStateOf(emptyList<NotaTerakhir>()) }
    // Keyed on muEmail, the load runs on first composition and runs again whenever that value
    // differs on a later recomposition, and Compose cancels any run still in progress.
    LaunchedEffect(sessionManager.muEmail) {
        HomeAndroidLoader(sedangMuat, dashboardRepository, hariIni, kemarin, grafik, terakhir).load()
    }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(CommonUiDimens.spacingMd),
        verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd)) {
        Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
            listOf("Hari ini" to hariIni.value, "Kemarin" to kemarin.value).forEach { (label, m) ->
                CommonSurfaceCard(Modifier.weight(1f), contentPadding = 12.dp) {
                    Text(label, style = MaterialTheme.typography.labelMedium)
                    // A null model after loading displays as zero rather than as a blank.
                    Text(if (sedangMuat.value) "…" else formatCurrency(m?.totalSales ?: 0.0), style = MaterialTheme.typography.titleMedium)
                }
            }
        }
        // This is the reference for the tallest bar; it falls back to 1.0 when the list is empty
        // or no value is above zero, so the division below never divides by zero. With values 50
        // and 200, maks is 200 and the 50 bar fills a quarter of the height.
        val maks = grafik.value.maxOfOrNull { it.second }?.takeIf { it > 0 } ?: 1.0
        CommonSurfaceCard(Modifier.fillMaxWidth(), contentPadding = 12.dp) {
            Row(Modifier.fillMaxWidth().height(96.dp), verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                grafik.value.forEach { (label, nilai) ->
                    Column(Modifier.weight(1f).fillMaxHeight(), horizontalAlignment = Alignment.CenterHorizontally) {
                        Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.BottomCenter) {
                            // The fraction is clamped to 0.01..1, so a day with no sales still
                            // shows a thin bar and a negative value cannot produce a negative
                            // height.
                            Box(Modifier.fillMaxWidth().fillMaxHeight((nilai / maks).toFloat().coerceIn(0.01f, 1f)).background(MaterialTheme.colorScheme.primary))
                        }
                        Text(label, style = MaterialTheme.typography.labelSmall)
                    }
                }
            }
        }
        Text("Belum terkirim $belumTerkirim · Pending $pending · Stok menipis $stokMenipis · PPOB ≤ modal $ppobDiBawahModal",
            style = MaterialTheme.typography.bodySmall)
        terakhir.value.forEach { n ->
            Row(Modifier.fillMaxWidth()) {
                Text("${n.jam} ${n.noTrx}", Modifier.weight(1f))
                Text(n.namaCustomer, Modifier.weight(1f))
                // Unpaid notes get the suffix after the amount; paid ones show the amount alone.
                Text(formatCurrency(n.total) + if (n.lunas) "" else " (belum lunas)")
            }
        }
    }
}
