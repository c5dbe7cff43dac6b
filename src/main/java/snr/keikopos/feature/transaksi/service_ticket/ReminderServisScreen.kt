/*
 * Lists each loaded vehicle with its last recorded km and the periodic service reminders derived
 * from that km. The view model supplies only the device list and a loading flag. The reminders are
 * recomputed from km during composition by ReminderServisViewModel's companion helpers, then
 * ordered by urgency rank.
 */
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
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonTopAppBar

/** Jadwal servis berkala tiap kendaraan dari km terakhirnya, paling mendesak dulu. */
@Composable
fun ReminderServisScreen(onBack: () -> Unit) {
    val vm = remember { ReminderServisViewModel() }
    DisposableEffect(vm) { onDispose { vm.scope.cancel() } }
    LaunchedEffect(vm) { vm.load() }
    Column(Modifier.fillMaxSize().padding(12.dp)) {
        // The subtitle counts every loaded device, whether or not its km is set.
        CommonTopAppBar(title = "Reminder Servis", subtitle = "${vm.devices.size} kendaraan dengan catatan km", onBack = onBack)
        // The empty message waits until loading ends, so it does not flash before the devices
        // arrive.
        if (!vm.isLoading && vm.devices.isEmpty()) Text("Belum ada kendaraan dengan km terakhir.", Modifier.padding(16.dp))
        LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            items(vm.devices, key = { it.id }) { d ->
                val km = d.kmTerakhir ?: 0.0
                // sortedBy is stable, so reminders with the same urgency rank keep the order
                // computeReminders gave them.
                val pengingat = ReminderServisViewModel.computeReminders(km).sortedBy { ReminderServisViewModel.urgencyRank(it.status) }
                CommonSurfaceCard(Modifier.fillMaxWidth(), contentPadding = 10.dp) {
                    // "%,.0f" rounds to whole km and uses the default locale's grouping. For
                    // example, 12345.6 shows as 12,346 in an English locale.
                    Text("${labelDevice(d)} · km ${"%,.0f".format(km)}", fontWeight = FontWeight.Bold)
                    pengingat.forEach { r ->
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // Reminder statuses reuse ticket status colours: TELAT takes CANCEL's,
                            // SEGERA takes DIPROSES's, and any other status takes SELESAI's.
                            BadgeBox(text = r.status, color = when (r.status) { "TELAT" -> statusColor("CANCEL"); "SEGERA" -> statusColor("DIPROSES"); else -> statusColor("SELESAI") })
                            Text(r.jadwal.nama, Modifier.weight(1f))
                            // "%,d" accepts only integer values. targetKm and sisaKm must stay
                            // integral types, or formatting throws.
                            Text("target km ${"%,d".format(r.targetKm)} · sisa ${"%,d".format(r.sisaKm)}", style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
            }
        }
    }
}
