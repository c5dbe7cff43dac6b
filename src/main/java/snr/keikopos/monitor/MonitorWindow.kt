/*
 * Builds the desktop monitor for the local server: a launcher, a window tied to
 * MonitorWindowManager's open and visible flags, a toolbar button shown only on the host PC, and
 * the panel itself. The panel loads stored log entries once, then polls MonitorServer every second
 * for a ring snapshot and statistics. It merges both sources, filters them by tab, type and
 * keyword, and renders the rows. Server start, stop and restart, sync, clearing, always-on-top,
 * autostart and hide-to-tray all go through manager and helper objects. Stop and restart wait for
 * a confirmation dialog.
 */
package snr.keikopos.monitor

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material.icons.filled.MonitorHeart
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.ApplicationScope
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.WindowPosition
import androidx.compose.ui.window.rememberWindowState
import java.awt.Window as AwtWindow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import snr.keikopos.ProvideSolleRoTheme
import snr.keikopos.data.SessionManager
import snr.keikopos.global.CommonCompactSwitch
import snr.keikopos.global.CommonFilterChip
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.CustomInput
import snr.keikopos.global.DenganTooltip
import snr.keikopos.global.DialogType
import snr.keikopos.global.ModernTab
import snr.keikopos.global.ModernTabItem
import snr.keikopos.server.monitor.ArahMonitor
import snr.keikopos.server.monitor.JenisMonitor
import snr.keikopos.server.monitor.MonitorServer
import snr.keikopos.server.monitor.PeristiwaMonitor
import snr.keikopos.server.monitor.formatJam
import snr.keikopos.server.monitor.ringkasPeristiwa
import snr.keikopos.services.BackgroundSyncManager
import snr.keikopos.services.ServerManager

/** Jendela AWT Monitor yang sedang tampil (diisi saat jendela dibuat, dilepas saat dibuang). */
private val jendelaMonitor = arrayOfNulls<AwtWindow>(1)

/** Buka Monitor; jendela yang sudah terbuka dibawa ke depan. */
fun bukaMonitor() {
    MonitorWindowLauncher.openWindow()
    // On a first open this slot is still null, because the window is recorded only when its
    // DisposableEffect runs. So this step raises only a window that is already shown, and any
    // exception while raising is swallowed.
    jendelaMonitor[0]?.let { runCatching { naikkanJendelaMonitor(it) } }
}

/**
 * Jendela Monitor Server Lokal, dipasang di blok `application` bersama jendela utama. Tampil
 * selama [MonitorWindowManager.terbuka]; menutupnya menyembunyikan ke tray bila tray terpasang.
 */
@Composable
fun ApplicationScope.MonitorWindow() {
    // Assigned on every recomposition, before the early return, so the manager can end the
    // application even while the monitor window is closed.
    MonitorWindowManager.keluarAplikasi = ::exitApplication
    // Returning early removes the Window from composition, which disposes it. A later open builds
    // it again, and the remembered geometry and window state are computed afresh.
    if (!MonitorWindowManager.terbuka) return
    // Computed once each time the window is composed, for the default screen, so moving the window
    // to another display does not recompute it.
    val geometri = remember { hitungGeometriLayar(null) }
    // Sets only the initial position and size. The user can move or resize the window afterwards,
    // and the panel reads the live size from this same state.
    val state = rememberWindowState(
        position = WindowPosition(geometri.xDp.dp, geometri.yDp.dp),
        size = DpSize(geometri.lebarDp.dp, geometri.tinggiDp.dp),
    )
    // Closing first tries to hide the window to the tray; tutup is called only when sembunyikan
    // returns false. Because visible follows terlihat, a hidden window stays composed and keeps
    // its panel state.
    Window(
        onCloseRequest = { if (!MonitorWindowManager.sembunyikan()) MonitorWindowManager.tutup() },
        state = state,
        visible = MonitorWindowManager.terlihat,
        title = "Monitor Server Lokal",
    ) {
        // Runs once after the window exists, passing this@Window so the helpers can act on the
        // underlying AWT window.
        LaunchedEffect(Unit) {
            applyWindowIcons(this@Window)
            syncMonitorWindowSize(geometri, this@Window, state)
        }
        // Re-runs whenever selaluDiAtas changes, so toggling the switch in the panel reapplies the
        // always-on-top setting to this window.
        LaunchedEffect(MonitorWindowManager.selaluDiAtas) { applyAlwaysOnTop(this@Window) }
        // Re-runs on every change of terlihat, so showing the window again from the tray goes
        // through the raise helper.
        LaunchedEffect(MonitorWindowManager.terlihat) { raiseUnfocusedWindow(this@Window) }
        // Placed inside the Window content so that window refers to the real AWT frame. The
        // returned disposable receives the same shared slot.
        DisposableEffect(Unit) {
            jendelaMonitor[0] = window
            MonitorWindowDisposable(jendelaMonitor, this@Window)
        }
        ProvideSolleRoTheme {
            Surface(Modifier.fillMaxSize()) {
                // Passes the live window size, so resizing switches the panel between its full and
                // compact layouts.
                MonitorPanel(state.size.width.value, state.size.height.value)
            }
        }
    }
}

/**
 * Tombol pembuka Monitor untuk bilah menu jendela utama; tampil hanya bila PC ini host server
 * lokal (server berjalan atau IP server lokal sesi menunjuk mesin ini).
 */
@Composable
fun TombolMonitor() {
    // Starts as false, so the button stays hidden until the first check. It is then re-evaluated
    // every two seconds on the IO dispatcher, because reading the session, checking the server and
    // resolving the address may block.
    val host by produceState(false) {
        while (true) {
            value = withContext(Dispatchers.IO) {
                val ip = SessionManager.instance.localServerIp
                // An address check that throws counts as false, so a bad IP setting yields no
                // button instead of ending the polling loop.
                pcIniHostLokal(
                    MonitorWindowLauncher.isSupported,
                    ServerManager.isRunning(),
                    runCatching { ServerManager.apakahAlamatMesinSendiri(ip) }.getOrDefault(false),
                )
            }
            delay(2_000)
        }
    }
    // Nothing is drawn while this PC is not the host, but the polling loop keeps running as long
    // as this composable stays in composition.
    if (!host) return
    DenganTooltip("Monitor Server Lokal") {
        // Goes through bukaMonitor, which also raises a monitor window that is already open.
        IconButton(onClick = ::bukaMonitor) {
            Icon(Icons.Default.MonitorHeart, contentDescription = "Monitor Server Lokal")
        }
    }
}

/** Isi jendela Monitor: status server, log peristiwa (Log/Sync/Klien), kontrol server dan jendela. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun MonitorPanel(lebarDp: Float = MONITOR_LEBAR_DP, tinggiDp: Float = MONITOR_TINGGI_DP) {
    // This scope is tied to the panel, so a server start, restart or autostart change launched
    // from it is cancelled if the panel leaves composition.
    val scope = rememberCoroutineScope()
    val clipboard = LocalClipboardManager.current
    // dariDb holds the entries loaded once from storage. dariCincin and statistik hold the latest
    // in-memory ring copy and counters, which the poll loop below replaces every second.
    var dariDb by remember { mutableStateOf(emptyList<PeristiwaMonitor>()) }
    var dariCincin by remember { mutableStateOf(MonitorServer.salinan()) }
    var statistik by remember { mutableStateOf(MonitorServer.statistik()) }
    var sekarang by remember { mutableStateOf(System.currentTimeMillis()) }
    // Set by the poll loop from serverRunningCheck. It is combined with serverHidup to decide
    // whether the Windows-service warning is shown.
    var portDilayaniLain by remember { mutableStateOf(false) }
    // pesan, autoStart and terbukaKunci are kept as MutableState objects rather than delegates, so
    // helpers such as startServerAndReport, pasangLepasAction and TerbukaKunciToggle can receive
    // them and write into them.
    val pesan = remember { mutableStateOf("") }
    val autoStart = remember { mutableStateOf(false) }
    // Holds the key of the one expanded event row, or null. Only one row can be open, because each
    // row compares its own key against this single value.
    val terbukaKunci = remember { mutableStateOf<String?>(null) }
    var tab by remember { mutableStateOf(TabMonitor.LOG) }
    // An empty set means no type filter; each chip adds or removes its own type.
    var jenisTerpilih by remember { mutableStateOf(emptySet<JenisMonitor>()) }
    var kataKunci by remember { mutableStateOf("") }
    // A non-null value shows the stop or restart dialog at the end of this function.
    var konfirmasi by remember { mutableStateOf<KonfirmasiServer?>(null) }
    val sedangSync by BackgroundSyncManager.isSyncing.collectAsState()
    val hasilSync by BackgroundSyncManager.lastSyncResult.collectAsState()
    // Computed only when the panel is first composed, so a later change of the session IP is not
    // picked up here, unlike TombolMonitor, which rechecks every two seconds.
    val alamatSendiri = remember {
        runCatching { ServerManager.apakahAlamatMesinSendiri(SessionManager.instance.localServerIp) }.getOrDefault(false)
    }

    // Loads the stored log and the autostart state once, off the main thread, and then polls every
    // second until the panel leaves composition. dariDb is never reloaded inside the loop.
    LaunchedEffect(Unit) {
        dariDb = withContext(Dispatchers.IO) { recentMonitorLogLoader() }
        autoStart.value = withContext(Dispatchers.IO) { pintasanTerpasangCheck() }
        while (true) {
            dariCincin = MonitorServer.salinan()
            statistik = MonitorServer.statistik()
            sekarang = System.currentTimeMillis()
            // Only this check is moved to the IO dispatcher; the ring copy and statistics are read
            // on the effect's own dispatcher.
            portDilayaniLain = withContext(Dispatchers.IO) { serverRunningCheck() }
            delay(1_000)
        }
    }

    // Compact mode is derived from the live window size on each recomposition.
    val ringkas = modeRingkasMonitor(lebarDp, tinggiDp)
    // Merges the stored and in-memory events, capped at 1000. The Klien tab and the Sync tab count
    // use this full list.
    val semua = gabungPeristiwa(dariDb, dariCincin, maks = 1000)
    // tampil feeds the list, the count label and the Salin clipboard text, so copying takes
    // exactly the events on screen.
    val tampil = saringTab(semua, tab, jenisTerpilih, kataKunci)
    // Only a successful last sync gives a time; a failed or absent result passes null to the sync
    // labels.
    val syncTerakhirMs = hasilSync?.takeIf { it.success }?.timestamp
    val warnaServer = if (statistik.serverHidup) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error

    Column(Modifier.fillMaxSize().padding(8.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // The icon size follows the height-only compact test, not the combined
            // width-and-height test used for the labels.
            Icon(Icons.Default.Dns, contentDescription = null, tint = warnaServer, modifier = Modifier.size(ukuranIkonHeaderDp(modeRingkasTinggi(tinggiDp)).dp))
            Text(
                if (ringkas) labelStatusServerRingkas(statistik) else labelStatusServer(statistik),
                color = warnaServer, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f),
            )
            // Starting runs at once in the panel scope. Stopping only opens the confirmation,
            // because LAN clients are cut off while the server is down.
            TextButton(onClick = {
                if (statistik.serverHidup) konfirmasi = KonfirmasiServer.HENTIKAN
                else scope.launch { startServerAndReport(pesan) }
            }) { Text(labelKontrolServer(statistik.serverHidup)) }
            // Restart is offered only while the server is alive.
            if (statistik.serverHidup) TextButton(onClick = { konfirmasi = KonfirmasiServer.MULAI_ULANG }) { Text("Mulai Ulang") }
        }
        // The helper decides from the live server state and from the port check made by the poll
        // loop.
        if (perluPeringatanLayananWindows(statistik.serverHidup, portDilayaniLain)) {
            Text(labelPeringatanLayananWindows(), color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
        }
        // Uses the same host test as TombolMonitor, but with the live serverHidup and the address
        // check remembered when the panel was first composed.
        if (!pcIniHostLokal(MonitorWindowLauncher.isSupported, statistik.serverHidup, alamatSendiri)) {
            Text(alasanBukanHostLokal(MonitorWindowLauncher.isSupported), color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
        }
        FlowRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            val gaya = MaterialTheme.typography.bodySmall
            // Compact labels drop the elapsed time, so labelSyncTerakhirRingkas does not receive
            // sekarang.
            if (ringkas) {
                Text(labelKlienUnikRingkas(statistik.klienUnik), style = gaya)
                Text(labelSyncTerakhirRingkas(syncTerakhirMs), style = gaya)
                Text(labelVpsRingkas(statistik.statusVps, statistik.latensiVpsMs), style = gaya)
            } else {
                Text(labelKlienUnik(statistik.klienUnik), style = gaya)
                Text(labelSyncTerakhir(syncTerakhirMs, sekarang), style = gaya)
                Text(labelVps(statistik.statusVps, statistik.latensiVpsMs), style = gaya)
            }
        }

        // Tab keys are the enum names, and onSelect turns a key back with valueOf, so keys and
        // enum names must stay in step.
        ModernTab(
            items = listOf(
                ModernTabItem(TabMonitor.LOG.name, "Log"),
                ModernTabItem(TabMonitor.SYNC.name, labelTabSync(semua.count { it.jenis == JenisMonitor.SINKRON })),
                ModernTabItem(TabMonitor.KLIEN.name, "Klien"),
            ),
            selectedKey = tab.name,
            onSelect = { tab = TabMonitor.valueOf(it) },
            equalWeight = true,
            scrollable = false,
            modifier = Modifier.fillMaxWidth(),
        )
        // The type chips appear only on the Log tab. Tapping a chip toggles its type in the set,
        // and Semua clears the set.
        if (tab == TabMonitor.LOG) {
            Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                CommonFilterChip("Semua", tanpaFilter(jenisTerpilih), onClick = { jenisTerpilih = emptySet() })
                JENIS_FILTER.forEach { j ->
                    CommonFilterChip(j.name, j in jenisTerpilih, onClick = {
                        jenisTerpilih = if (j in jenisTerpilih) jenisTerpilih - j else jenisTerpilih + j
                    })
                }
            }
        }
        // The keyword field is shown only on the Log and Sync tabs; the Klien tab summarises the
        // unfiltered events per client.
        if (tab != TabMonitor.KLIEN) {
            CustomInput(kataKunci, { kataKunci = it }, label = "Cari (judul, detail, klien)", modifier = Modifier.fillMaxWidth())
        }

        // Rows carry no keys: new events arrive at the top, and a list resting at the top keeps
        // showing the newest instead of following the previous first row down.
        LazyColumn(Modifier.weight(1f).fillMaxWidth().heightIn(min = MONITOR_DAFTAR_MIN_TINGGI_DP.dp)) {
            // Client summaries are built from the full merged list, so neither the type nor the
            // keyword filter affects them.
            if (tab == TabMonitor.KLIEN) {
                items(ringkasPerKlien(semua)) { r -> BarisKlien(r) }
            } else {
                // A row is open when its key equals terbukaKunci. TerbukaKunciToggle receives that
                // same key and the state, and serves as the row's click action.
                items(tampil) { p ->
                    BarisPeristiwa(p, lebarDp, terbukaKunci.value == kunciPeristiwa(p), TerbukaKunciToggle(kunciPeristiwa(p), terbukaKunci))
                }
            }
        }

        HorizontalDivider()
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(labelJumlahPeristiwa(tampil.size), style = MaterialTheme.typography.bodySmall, modifier = Modifier.weight(1f))
            // Copies the summary of the filtered list that is currently shown.
            TextButton(onClick = { clipboard.setText(AnnotatedString(ringkasSalinan(tampil))) }) { Text("Salin") }
            // Clears the stored log through the manager and empties both local lists at once,
            // rather than waiting for the next poll to replace dariCincin.
            TextButton(onClick = {
                MonitorWindowManager.bersihkanLog()
                dariDb = emptyList()
                dariCincin = emptyList()
            }) { Text("Bersihkan") }
            DenganTooltip(TOOLTIP_SYNC_SEKARANG) {
                // Disabled while a sync runs, so repeated taps cannot queue further immediate
                // syncs from this button.
                TextButton(onClick = { BackgroundSyncManager.triggerImmediateSync() }, enabled = !sedangSync) { Text(labelTombolSync(sedangSync)) }
            }
        }
        FlowRow(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalArrangement = Arrangement.Center) {
            // Writes the manager flag only; the window's effect keyed on selaluDiAtas then applies
            // it to the frame.
            CommonCompactSwitch(MonitorWindowManager.selaluDiAtas, { MonitorWindowManager.selaluDiAtas = it }, labelSwitchSelaluDiAtas())
            if (PintasanMonitor.tersedia()) {
                // The switch shows autoStart, which pasangLepasAction updates in the panel scope,
                // and any resulting message goes to pesan.
                CommonCompactSwitch(autoStart.value, { nyala -> scope.launch { pasangLepasAction(nyala, autoStart, pesan) } }, labelSwitchAutostart())
            } else {
                Text(labelAutostartTidakTersedia(), style = MaterialTheme.typography.bodySmall, modifier = Modifier.align(Alignment.CenterVertically))
            }
        }
        // Checked on each recomposition, so the label and the hide button follow whether a tray
        // icon exists.
        val trayAda = MonitorTray.terpasang()
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(labelVisibilitas(trayAda, MonitorWindowManager.terlihat), style = MaterialTheme.typography.bodySmall, modifier = Modifier.weight(1f))
            if (bisaSembunyikanKeTray(trayAda)) {
                // If hiding fails, the window stays open and a message explains why.
                TextButton(onClick = { if (!MonitorWindowManager.sembunyikan()) pesan.value = labelTrayTidakTersedia() }) { Text("Sembunyikan") }
            }
        }
        if (pesan.value.isNotBlank()) {
            Text(pesan.value, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodySmall)
        }
    }

    // The dialog is cleared before the work is launched, so it closes at once while the server
    // action runs in the panel scope.
    konfirmasi?.let { k ->
        CustomDialog(
            title = if (k == KonfirmasiServer.HENTIKAN) "Hentikan server?" else "Mulai ulang server?",
            message = "Klien LAN terputus selama server mati.",
            confirmText = if (k == KonfirmasiServer.HENTIKAN) "Hentikan" else "Mulai Ulang",
            type = DialogType.WARNING,
            onDismiss = { konfirmasi = null },
            onConfirm = {
                konfirmasi = null
                scope.launch {
                    if (k == KonfirmasiServer.HENTIKAN) {
                        // Stopping runs on the IO dispatcher, and the message is set afterwards
                        // without checking any result. Restart, by contrast, reports success or
                        // failure from its return value.
                        withContext(Dispatchers.IO) { MonitorWindowManager.hentikanServer() }
                        pesan.value = "Server dihentikan"
                    } else {
                        pesan.value = if (MonitorWindowManager.mulaiUlangServer()) "Server dimulai ulang" else "Server gagal dimulai ulang"
                    }
                }
            },
        )
    }
}

@Composable
private fun BarisPeristiwa(p: PeristiwaMonitor, lebarDp: Float, terbuka: Boolean, alihkan: () -> Unit) {
    // Important events and failed events are both drawn in the error colour.
    val warna = when {
        p.penting || !p.sukses -> MaterialTheme.colorScheme.error
        else -> MaterialTheme.colorScheme.onSurface
    }
    // The whole row is clickable and toggles its expanded detail.
    Column(Modifier.fillMaxWidth().clickable(onClick = alihkan).padding(vertical = 3.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // The time column width is derived from the window width, plus a fixed 12dp.
            Text(formatJam(p.waktuMs), style = MaterialTheme.typography.labelSmall, modifier = Modifier.width(lebarJamDp(lebarDp).dp + 12.dp))
            // MASUK shows a right arrow, KELUAR a left arrow and LOKAL a dot. Because the when is
            // exhaustive, adding a new ArahMonitor value will not compile until it is handled
            // here.
            Text(
                when (p.arah) { ArahMonitor.MASUK -> "→"; ArahMonitor.KELUAR -> "←"; ArahMonitor.LOKAL -> "·" },
                style = MaterialTheme.typography.labelSmall,
            )
            Column(Modifier.weight(1f)) {
                Text(p.judul, color = warna, style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // The client line is drawn only when the client is not blank, so local events take
                // a single line.
                if (p.klien.isNotBlank()) {
                    Text(p.klien, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1)
                }
            }
            // The status and duration appear only when the window is wide enough; they remain
            // visible in the expanded detail.
            if (tampilkanDurasiDiBaris(lebarDp)) {
                Text(labelStatusDurasi(p.statusHttp, p.durasiMs), color = warna, style = MaterialTheme.typography.labelSmall)
            }
        }
        // The expanded summary is selectable, so its text can be copied by hand.
        if (terbuka) {
            SelectionContainer {
                Text(ringkasPeristiwa(p), style = MaterialTheme.typography.labelSmall, modifier = Modifier.padding(start = 8.dp, top = 2.dp))
            }
        }
    }
}

@Composable
private fun BarisKlien(r: RingkasanKlien) {
    Column(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Row {
            // Shows the IP when one is present and falls back to the client name when it is blank.
            Text(r.ip.ifBlank { r.klien }, style = MaterialTheme.typography.bodySmall, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
            Text(labelBebanKlien(r.jumlahPermintaan, r.jumlahGagal), style = MaterialTheme.typography.labelSmall)
        }
        // The terminal line is shown only when the summary has a terminal.
        if (r.terminal.isNotBlank()) Text("Terminal ${r.terminal}", style = MaterialTheme.typography.labelSmall)
        Text(labelKlienTerakhir(r.terakhirMs, r.syncTerakhirMs), style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
