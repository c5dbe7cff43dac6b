/*
 * Shows one grid card per ticket status, each built by ServiceDashboardItemContent from the view
 * model and its current state. The header shows the active-ticket count. Data loads once when the
 * view model is created and again on each press of the reload button.
 */
package snr.keikopos.feature.transaksi.service_ticket

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.cancel
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CustomButton

/** Antrian tiket per status: jumlah dan total biaya; klik status untuk melihat tiketnya. */
@Composable
fun ServiceDashboardScreen(onBack: () -> Unit) {
    val vm = remember { ServiceDashboardViewModel() }
    DisposableEffect(vm) { onDispose { vm.scope.cancel() } }
    LaunchedEffect(vm) { vm.load() }
    val s = vm.state
    Column(Modifier.fillMaxSize().padding(12.dp)) {
        CommonTopAppBar(title = "Dashboard Servis", subtitle = "${s.tickets.size} tiket aktif", onBack = onBack) {
            CustomButton(text = "Muat ulang", onClick = { vm.load() }, fillMaxWidth = false)
        }
        // Adaptive cells fit as many columns as allow at least 320 dp each, so a narrow window
        // falls back to a single column.
        LazyVerticalGrid(GridCells.Adaptive(320.dp), verticalArrangement = Arrangement.spacedBy(6.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Cells have no key and are addressed by index into STATUS_TIKET, which fixes both
            // their count and their order.
            items(STATUS_TIKET.size) { i -> Column { ServiceDashboardItemContent(STATUS_TIKET, vm, s)(this@items, i) } }
        }
    }
}
