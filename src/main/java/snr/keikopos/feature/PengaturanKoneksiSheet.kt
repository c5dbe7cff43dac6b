/*
 * Shows a bottom sheet where the user picks the connection mode, edits the local server IP, and
 * starts or stops the embedded local server on this machine. The mode and IP are copied from
 * SessionManager into remembered Compose state. Nothing is written back until the save button,
 * which stores both values, stops the embedded server when leaving a local-server mode, and then
 * calls RepositoryHelper.resetSwitcher. The server panel appears when the selected mode uses a
 * local server or when the typed IP is recognised as this machine. A single status line, pesan, is
 * overwritten by each action.
 */
package snr.keikopos.feature

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import snr.keikopos.data.SessionManager
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomButtonVariant
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.CustomInput
import snr.keikopos.global.CustomOutlinedButton
import snr.keikopos.services.BaseUrl
import snr.keikopos.services.ModeKoneksi
import snr.keikopos.services.ServerManager

/**
 * Pengaturan koneksi ringan: mode LOCAL_LAN vs CLOUD_VPS + IP LAN + tombol server lokal.
 *
 * Kalau klien di mesin khusus client dan server di mesin lokal:
 *   - Pilih mode LOCAL_LAN
 *   - Isi IP Server Lokal dengan IP LAN mesin server (contoh: 192.168.1.200)
 *   - Tekan "Simpan Mode & IP"
 *   - RepositoryHelper otomatis reset
 */
@Composable
fun PengaturanKoneksiSheet(
    sessionManager: SessionManager,
    onDismiss: () -> Unit
) {
    // These are seeded from the session only on first composition, so session changes made
    // elsewhere while the sheet is open are not picked up. Edits stay local until the save button
    // writes them.
    var mode by remember { mutableStateOf(sessionManager.operationMode) }
    var ip by remember { mutableStateOf(sessionManager.localServerIp) }
    var pesan by remember { mutableStateOf("") }
    // Running state is read once here and is not polled. After that only the stop and start
    // handlers below change it: stop sets it to false, and start re-reads it.
    var serverHidup by remember { mutableStateOf(ServerManager.isRunning()) }
    val scope = rememberCoroutineScope()

    // skipPartiallyExpanded opens the sheet fully, with no half-height stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // isVisible is fixed at true, so the sheet shows whenever this composable is composed. Closing
    // it is left to onDismiss.
    CommonResponsiveSheet(
        isVisible = true,
        onDismiss = onDismiss,
        sheetState = sheetState,
        widthFraction = if (CommonUiDimens.isWideScreen()) 0.6f else 1.0f,
        maxWidth = 640.dp
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(CommonUiDimens.spacingMd),
            verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)
        ) {
            Text(
                "Pengaturan Koneksi & Server Lokal",
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium
            )
            Text(
                "Dipakai kalau login gagal karena server lokal belum hidup atau alamatnya salah. " +
                    "Perubahan mode/IP langsung dipakai layar ini (tanpa menutup aplikasi).",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
            Text(
                "Login MASTER tetap divalidasi server cloud (lisensi) — mode LOCAL_LAN hanya mengalihkan " +
                    "data & transaksi ke server lokal.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall
            )

            if (CommonUiDimens.isWideScreen()) {
                // The wide layout puts the dropdown and IP field side by side with equal weight.
                // When the IP field is hidden, the dropdown is the only weighted child and fills
                // the row.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    CustomExposedDropdown(
                        value = mode,
                        onValueChange = { mode = it },
                        placeholder = "Mode Operasional",
                        options = ModeKoneksi.OPSI,
                        contentDescription = "LOCAL_LAN = lewat server lokal toko; CLOUD_VPS = langsung ke server cloud",
                        modifier = Modifier.weight(1f)
                    )
                    // The IP field is hidden for modes that do not use a local server, but the ip
                    // value is kept and is still saved.
                    if (ModeKoneksi.memakaiServerLokal(mode)) {
                        CustomInput(
                            value = ip,
                            onValueChange = { ip = it },
                            label = "IP Server Lokal",
                            placeholder = "Contoh: 192.168.1.200",
                            contentDescription = "Alamat mesin yang menjalankan server lokal (di mesin server sendiri boleh 127.0.0.1)",
                            modifier = Modifier.weight(1f)
                        )
                    }
                }
            } else {
                CustomExposedDropdown(
                    value = mode,
                    onValueChange = { mode = it },
                    placeholder = "Mode Operasional",
                    options = ModeKoneksi.OPSI,
                    contentDescription = "LOCAL_LAN = lewat server lokal toko; CLOUD_VPS = langsung ke server cloud",
                    modifier = Modifier.fillMaxWidth()
                )
                if (ModeKoneksi.memakaiServerLokal(mode)) {
                    CustomInput(
                        value = ip,
                        onValueChange = { ip = it },
                        label = "IP Server Lokal",
                        placeholder = "Contoh: 192.168.1.200",
                        contentDescription = "Alamat mesin yang menjalankan server lokal (di mesin server sendiri boleh 127.0.0.1)",
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            }

            // The previous mode is read before the new one is written, so the local-to-cloud
            // transition can be detected. Mode and IP are both stored even when the new mode
            // ignores the IP. resetSwitcher runs last, after the session holds the new values.
            CustomButton(
                text = "Simpan Mode & IP",
                onClick = {
                    val modeSebelumnya = sessionManager.operationMode
                    sessionManager.operationMode = mode
                    sessionManager.localServerIp = ip

                    // Tutup server lokal embedded kalau pindah dari mode server lokal
                    val pindahKeCloud = ModeKoneksi.memakaiServerLokal(modeSebelumnya) &&
                        !ModeKoneksi.memakaiServerLokal(mode)
                    if (pindahKeCloud) {
                        // The embedded server is stopped only when moving from a local-server mode
                        // to one that is not. Saving local to local, or cloud to cloud, leaves it
                        // untouched.
                        ServerManager.stopServer()
                        serverHidup = false
                        // The message is set in a launched coroutine, so it is applied after the
                        // click handler returns. If the save neither leaves nor enters a
                        // local-server mode, pesan keeps its earlier text.
                        scope.launch {
                            pesan = "Tersimpan: mode = $mode • URL: ${BaseUrl.hitungRootUrl(mode, ip)}"
                        }
                    }

                    RepositoryHelper.resetSwitcher()
                    val urlBaru = BaseUrl.hitungRootUrl(mode, ip)
                    if (ModeKoneksi.memakaiServerLokal(mode)) {
                        // For local-server modes the message includes the IP, and a blank IP is
                        // shown as "-". For example, an empty ip gives "IP = -" followed by the
                        // URL that hitungRootUrl derives from mode and ip.
                        pesan = "Tersimpan: mode = $mode, IP = ${ip.ifBlank { "-" }} • URL: $urlBaru"
                    }
                },
                contentDescription = "Simpan tanpa membuka Pengaturan penuh",
                modifier = Modifier.fillMaxWidth()
            )

            // Keyed on ip, so the machine-address check runs only when the IP text changes, not on
            // every recomposition. The input is trimmed, and any exception from the check counts
            // as false.
            val alamatMesinIni = remember(ip) {
                runCatching { ServerManager.apakahAlamatMesinSendiri(ip.trim()) }
                    .getOrDefault(false)
            }
            // The panel can appear even in a non-local mode, as long as the typed IP is recognised
            // as this machine. In that case the note below explains that clients will not use the
            // server yet.
            val serverRelevan = ModeKoneksi.memakaiServerLokal(mode) || alamatMesinIni
            AnimatedVisibility(visible = serverRelevan) {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)
                ) {
                    HorizontalDivider()
                    Text(
                        "Server lokal di mesin ini: ${if (serverHidup) "MENYALA" else "MATI"}",
                        style = MaterialTheme.typography.bodySmall
                    )
                    // This checks the mode selected in the form, which may not be saved yet, not
                    // the mode stored in the session.
                    if (!ModeKoneksi.memakaiServerLokal(mode)) {
                        Text(
                            "Mode sekarang $mode — klien baru memakai server ini setelah mode = LOCAL_LAN.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }

                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)
                    ) {
                        CustomButton(
                            text = if (serverHidup) "Stop Server" else "Jalankan Server",
                            onClick = {
                                if (serverHidup) {
                                    // Stopping marks the state false straight away without
                                    // checking, and the message is posted through the coroutine
                                    // scope.
                                    ServerManager.stopServer()
                                    scope.launch { pesan = "Server lokal dimatikan" }
                                    serverHidup = false
                                } else {
                                    // After starting, isRunning is re-read instead of assuming
                                    // success. The message then reports success or failure from
                                    // that result; the port number in the text is a fixed literal.
                                    ServerManager.startServer()
                                    serverHidup = ServerManager.isRunning()
                                    pesan = if (serverHidup) "Server menyala di port 8080" else
                                        "Server GAGAL dinyalakan (port 8080 mungkin sudah dipakai proses lain)"
                                }
                            },
                            contentDescription = "Nyalakan/matikan server lokal di mesin ini (sebelum login, Monitor belum bisa dibuka)",
                            modifier = Modifier.fillMaxWidth(),
                            variant = if (serverHidup) CustomButtonVariant.Danger else CustomButtonVariant.Primary
                        )
                    }
                }
            }

            // pesan starts empty, so no status line shows until some action sets it.
            if (pesan.isNotBlank()) {
                Text(pesan, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodySmall)
            }

            // Closing only calls onDismiss. It does not save, so unsaved mode and IP edits never
            // reach the session.
            CustomOutlinedButton(
                text = "Tutup",
                onClick = onDismiss,
                modifier = Modifier.fillMaxWidth()
            )
        }
    }
}
