/*
 * Lists service tickets filtered by device, status and entry-date range. The header gives the
 * filtered count and cost total. Filter inputs write straight to the view model through its
 * setters, and filteredTickets is evaluated again on every composition. Devices appear as labels
 * and are translated back to ids through a label-to-id map.
 */
package snr.keikopos.feature.transaksi.service_ticket

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.cancel
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.CustomInput

/** Riwayat servis dan biaya per perangkat, dengan filter device, status dan tanggal masuk. */
@Composable
fun ServiceHistoryScreen(onBack: () -> Unit) {
    val vm = remember { ServiceHistoryViewModel() }
    DisposableEffect(vm) { onDispose { vm.scope.cancel() } }
    LaunchedEffect(vm) { vm.load() }
    val s = vm.state
    val tiket = vm.filteredTickets()
    // associate keeps the last device for a repeated label. Two devices with the same label
    // therefore appear once, and only the later id can be picked.
    val devLabels = s.devices.associate { labelDevice(it) to it.id }

    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize().padding(12.dp)) {
            // The count includes deleted tickets, but the sum skips them. For example, three
            // tickets of 100,000 with one deleted show "3 tiket · Rp 200,000".
            CommonTopAppBar(title = "Riwayat Servis", subtitle = "${tiket.size} tiket · Rp ${"%,.0f".format(tiket.filter { it.isDeleted == 0 }.sumOf { it.totalBiaya })}", onBack = onBack)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The shown value looks up the label for the current filter id; an empty or
                // unknown id shows "Semua device". Picking "Semua device" finds no id, so "" is
                // sent and the filter clears.
                CustomExposedDropdown(value = devLabels.entries.firstOrNull { it.value == s.filterDeviceId }?.key ?: "Semua device", label = "Device",
                    options = listOf("Semua device") + devLabels.keys, onValueChange = { vm.setFilterDevice(devLabels[it] ?: "") }, modifier = Modifier.weight(1f))
                // A blank status means no filter. "Semua" and "" convert into each other in both
                // directions.
                CustomExposedDropdown(value = s.filterStatus.ifBlank { "Semua" }, label = "Status", options = listOf("Semua") + STATUS_TIKET,
                    onValueChange = { vm.setFilterStatus(if (it == "Semua") "" else it) }, modifier = Modifier.width(180.dp))
                // Dates go to the view model as raw text on every keystroke; the label only hints
                // at the yyyy-MM-dd format.
                CustomInput(value = s.tglAwal, onValueChange = vm::setTglAwal, label = "Dari (yyyy-MM-dd)", modifier = Modifier.width(170.dp))
                CustomInput(value = s.tglAkhir, onValueChange = vm::setTglAkhir, label = "Sampai", modifier = Modifier.width(170.dp))
            }
            LazyColumn(Modifier.fillMaxSize().padding(top = 8.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Rows are keyed by ticket id, so ids must be unique within the filtered list.
                items(tiket.size, key = { tiket[it].id }) { i ->
                    ServiceHistoryItemContent(tiket, s, vm).invoke(this, i)
                }
            }
        }
        ToastServis(s.toast) { vm.clearToast() }
    }
}
