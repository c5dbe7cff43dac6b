/*
 * Stateless Compose cards for the service ticket screens: one diagnostic check row, an expandable
 * ticket history row, a per-status dashboard summary and the one-line ticket entry listed under
 * it. None of them keeps state. Expansion, editing, deletion and restore are driven only by the
 * values and lambdas the caller passes in. Badge colours come from statusColor, so any status
 * outside its known list falls back to the neutral colour. StatusToggleAction binds a dashboard
 * view model and one status into a no-argument callback that toggles that status's list.
 */
package snr.keikopos.feature.transaksi.service_ticket

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.keikopos.db.entities.DeviceCustomerEntity
import snr.keikopos.db.entities.DiagnostikChecklistEntity
import snr.keikopos.db.entities.MekanikEntity
import snr.keikopos.db.entities.ServiceTicketEntity
import snr.keikopos.db.entities.TicketItemEntity
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CommonSurfaceCard

/** Kartu satu pemeriksaan diagnostik: komponen, hasil (NORMAL hijau, lainnya merah), catatan, Edit dan Hapus. */
@Composable
internal fun DiagnostikItemCard(item: DiagnostikChecklistEntity, onEdit: () -> Unit, onDelete: () -> Unit) {
    CommonSurfaceCard(Modifier.fillMaxWidth(), contentPadding = 10.dp) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("${item.urutan}. ${item.komponen}", fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
            // Only the exact string NORMAL gets the finished-status colour. Any other result,
            // including lower-case normal or a blank value, is drawn with the cancel colour.
            BadgeBox(text = item.hasil, color = if (item.hasil == "NORMAL") statusColor("SELESAI") else statusColor("CANCEL"))
            // A null note renders as empty text, but the field still takes its weighted half of
            // the free width, which keeps the buttons aligned across rows.
            Text(item.catatan ?: "", Modifier.weight(1f))
            TextButton(onClick = onEdit) { Text("Edit") }
            TextButton(onClick = onDelete) { Text("Hapus") }
        }
    }
}

/**
 * Kartu riwayat satu tiket: nomor, status (DIHAPUS untuk tiket terhapus, dengan Pulihkan), device,
 * tanggal masuk dan total; terbuka ([expanded]) juga teknisi dan baris part/jasa [items].
 */
@Composable
internal fun ServiceHistoryCard(
    t: ServiceTicketEntity,
    dev: DeviceCustomerEntity?,
    mekanikList: List<MekanikEntity>,
    expanded: Boolean,
    items: List<TicketItemEntity>,
    onToggle: () -> Unit,
    onRestore: () -> Unit,
) {
    CommonSurfaceCard(Modifier.fillMaxWidth(), contentPadding = 10.dp, onClick = onToggle) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(t.noTicket, fontWeight = FontWeight.Bold)
            // For a deleted ticket the badge text becomes DIHAPUS, but the colour still follows
            // the stored status. A deleted SELESAI ticket therefore shows DIHAPUS in the finished
            // colour.
            BadgeBox(text = if (t.isDeleted == 1) "DIHAPUS" else t.status, color = statusColor(t.status))
            Text(labelDevice(dev), Modifier.weight(1f), style = MaterialTheme.typography.bodySmall)
            Text(t.tglMasuk ?: "", style = MaterialTheme.typography.bodySmall)
            // %,.0f rounds to whole rupiah and groups digits with the default locale's separator.
            // For example, 1234567.5 prints as 1,234,568 under an English locale.
            Text("Rp " + "%,.0f".format(t.totalBiaya), color = MaterialTheme.colorScheme.primary)
            if (t.isDeleted == 1) TextButton(onClick = onRestore) { Text("Pulihkan") }
        }
        if (expanded) {
            // The technician is taken from the mechanic whose id equals mekanikId, falling back to
            // the free-text teknisi field. If both are null or blank, no line is shown.
            val mek = mekanikList.find { it.id == t.mekanikId }?.nama ?: t.teknisi
            if (!mek.isNullOrBlank()) Text("Teknisi: $mek", style = MaterialTheme.typography.bodySmall)
            // Qty is printed rounded to a whole number, so 1.5 shows as 2. subTotal is printed as
            // stored and is not recomputed from qty × harga.
            items.forEach { i ->
                Text("• ${i.tipeItem} ${i.namaItem ?: ""} ${"%.0f".format(i.qty)} × ${"%,.0f".format(i.harga)} = ${"%,.0f".format(i.subTotal)}", style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

/** Kartu satu status di dasbor servis: jumlah tiket dan total biayanya; klik membuka/menutup daftarnya. */
@Composable
internal fun StatusCard(status: String, count: Int, totalBiaya: Double, statusColor: Color, isExpanded: Boolean, onToggle: () -> Unit) {
    CommonSurfaceCard(Modifier.fillMaxWidth(), contentPadding = 12.dp, onClick = onToggle) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(status, color = statusColor, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            Text("$count tiket · Rp ${"%,.0f".format(totalBiaya)}")
            Text(if (isExpanded) " ▲" else " ▼", color = statusColor)
        }
    }
}

/** Satu tiket di bawah kartu statusnya: nomor, device dan tanggal masuk. */
@Composable
internal fun TicketDeviceContent(deviceName: String, ticket: ServiceTicketEntity) {
    Text("${ticket.noTicket} · $deviceName · ${ticket.tglMasuk ?: ""}", Modifier.padding(8.dp), style = MaterialTheme.typography.bodySmall)
}

/** Buka/tutup daftar tiket satu status di dasbor servis. */
internal class StatusToggleAction(private val viewModel: ServiceDashboardViewModel, private val status: String) : () -> Unit {
    /**
     * Invoking the instance simply forwards the bound status to toggleStatus, so one object can
     * serve as a card's onToggle.
     */
    override fun invoke() = viewModel.toggleStatus(status)
}
