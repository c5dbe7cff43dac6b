/*
 * Shared constants and helpers for the service ticket screens: the ordered ticket statuses, the
 * periodic maintenance schedule, a status-to-colour mapping, a device label formatter and a bottom
 * toast host. statusColor must run inside composition because some of its colours are read from
 * the Material theme. ToastServis shows each new message and calls its completion callback only
 * after the snackbar is gone, so the caller can clear the message.
 */
package snr.keikopos.feature.transaksi.service_ticket

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import snr.keikopos.db.entities.DeviceCustomerEntity
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.ToastLevel

/** Urutan status tiket servis. */
val STATUS_TIKET = listOf("DITERIMA", "DIPROSES", "SELESAI", "DIAMBIL", "CANCEL")

/** Jadwal perawatan berkala motor yang dihitung layar Reminder Servis. */
val JADWAL_BERKALA = listOf(
    JadwalBerkala("Ganti oli mesin", 2_000),
    JadwalBerkala("Servis ringan / tune up", 4_000),
    JadwalBerkala("Ganti filter udara", 8_000),
    JadwalBerkala("Ganti busi", 8_000),
    JadwalBerkala("Ganti oli gardan", 10_000),
    JadwalBerkala("Ganti kampas rem", 12_000),
)

/**
 * The five listed statuses map to theme or fixed colours. Any other string, DIHAPUS included, gets
 * the neutral onSurfaceVariant colour.
 */
@Composable
internal fun statusColor(status: String): Color = when (status) {
    "DITERIMA" -> MaterialTheme.colorScheme.primary
    "DIPROSES" -> Color(0xFFF59E0B)
    "SELESAI" -> Color(0xFF16A34A)
    "DIAMBIL" -> Color(0xFF0EA5E9)
    "CANCEL" -> MaterialTheme.colorScheme.error
    else -> MaterialTheme.colorScheme.onSurfaceVariant
}

/** Label perangkat: merek model (serial/no polisi) · customer. */
internal fun labelDevice(d: DeviceCustomerEntity?): String =
    d?.let {
        // Null merek or model is dropped before joining, so a device with only a model has no
        // stray space. If both are null the name part is empty.
        val nama = listOfNotNull(it.merek, it.model).joinToString(" ").trim()
        // serialNumber wins whenever it is non-null, even when blank. A blank serial then hides
        // the bracket instead of falling back to noPolisi.
        val seri = it.serialNumber ?: it.noPolisi
        (if (seri.isNullOrBlank()) nama else "$nama ($seri)") + " · ${it.customerKode}"
    } ?: "-"

/** Menampilkan [pesan] sebagai toast di bawah layar, lalu [selesai]. */
@Composable
internal fun BoxScope.ToastServis(pesan: String?, selesai: () -> Unit) {
    val host = remember { SnackbarHostState() }
    // Keyed on the message, and showSnackbar suspends until the toast is dismissed or times out.
    // selesai therefore runs only after the toast has been seen. It is skipped if the message
    // changes first and cancels this effect.
    LaunchedEffect(pesan) {
        if (pesan != null) {
            host.showSnackbar(pesan)
            selesai()
        }
    }
    Box(Modifier.align(Alignment.BottomCenter)) {
        // Messages beginning with Gagal are styled as danger toasts; every other message is styled
        // as info.
        SnackbarHost(host) { CustomToastSnackbar(it, if (pesan?.startsWith("Gagal") == true) ToastLevel.Danger else ToastLevel.Info) }
    }
}
