package snr.keikopos.feature.transaksi.service_ticket

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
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
            CustomButton(text = "Muat ulang", onClick = { vm.load() })
        }
        LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            items(STATUS_TIKET) { status ->
                val daftar = vm.ticketsByStatus(status)
                CommonSurfaceCard(Modifier.fillMaxWidth(), contentPadding = 12.dp, onClick = { vm.toggleStatus(status) }) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(status, color = statusColor(status), fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                        Text("${daftar.size} tiket · Rp ${"%,.0f".format(daftar.sumOf { it.totalBiaya })}")
                    }
                    if (status in s.expandedStatus) {
                        daftar.forEach { t ->
                            Text("${t.noTicket} · ${labelDevice(s.devices.find { it.id == t.deviceId })} · ${t.tglMasuk ?: ""}",
                                style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
            }
        }
    }
}
