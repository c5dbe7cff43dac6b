/*
 * Builds the main window shown after cashier sign-in. The list of main sections pairs each
 * navigation item with its content; the navigation rail, the content area and bukaNavigasi all
 * read that same list. The content area shows the active document tab when DocTabs has a visible
 * one, and the selected section otherwise. Two effects run alongside: a license check every
 * minute, and a pending-upload count that is recomputed when a sync round ends. A flag set from
 * the status bar opens PilihTenantHost, which switches tenant, resets the document tabs and may
 * send the user back to cashier login.
 */
package snr.keikopos.feature

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.onPreviewKeyEvent
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.currentOrThrow
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import snr.keikopos.BuildKonfig
import snr.keikopos.LocalSessionManager
import snr.keikopos.data.SessionManager
import snr.keikopos.feature.help.HelpButton
import snr.keikopos.feature.sections.MasterDataSection
import snr.keikopos.feature.sections.ToolsSection
import snr.keikopos.feature.tabs.DocTabStrip
import snr.keikopos.feature.tabs.DocTabs
import snr.keikopos.feature.tenant.DialogPilihTenant
import snr.keikopos.feature.tenant.HasilPindahTenant
import snr.keikopos.feature.tenant.PindahTenant
import snr.keikopos.feature.tenant.pindahTenantLengkap
import snr.keikopos.global.AppState
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.desktop.DesktopMenuBar
import snr.keikopos.global.desktop.DesktopStatusBar
import snr.keikopos.global.desktop.DesktopToolbar

/**
 * Bagian utama yang sudah ada di program beserta isinya; bagian lain masuk ke sini saat layarnya
 * tersedia.
 */
internal val bagianUtama: List<Pair<NavigationItem, @Composable (SessionManager) -> Unit>> = listOf(
    NavigationItem.Home to { sm -> snr.keikopos.feature.sections.HomeSection(sm, ::bukaNavigasi) },
    NavigationItem.Dashboard to { sm -> snr.keikopos.feature.sections.HomeSection(sm, ::bukaNavigasi) },
    NavigationItem.Transaksi to { sm -> snr.keikopos.feature.sections.TransaksiSection(sm) },
    NavigationItem.MasterData to { sm -> MasterDataSection(sm) },
    NavigationItem.Laporan to { sm -> snr.keikopos.feature.sections.LaporanMenu(sm) },
    NavigationItem.Tools to { sm -> ToolsSection(sm) },
)

/** Buka tujuan navigasi dari beranda: bagian utama, atau menu katalog di bagiannya. */
internal fun bukaNavigasi(item: NavigationItem) {
    // The lookup compares titles, not whole items, so a request with the same title but a
    // different icon or badge still maps to the list's own item.
    val bagian = bagianUtama.firstOrNull { it.first.title == item.title }?.first
    // A title that is not a main section falls back to the menu catalog, matched by title or by
    // kunci.
    if (bagian != null) {
        snr.keikopos.feature.sections.MenuRequest.bukaBagian(bagian)
    } else {
        // If neither the sections nor the catalog match, the call does nothing.
        snr.keikopos.feature.sections.home_android.KATALOG_MENU.firstOrNull { it.title == item.title || it.kunci == item.title }
            ?.let { snr.keikopos.feature.sections.MenuRequest.open(it.bagian, it.title) }
    }
}

/**
 * Jendela utama setelah login kasir: bilah menu, navigasi antar bagian, tab dokumen, bilah status
 * (klik tenant untuk pindah tenant) dan keluar. Masa aktif lisensi diperiksa tiap menit; yang habis
 * atau tidak terverifikasi kembali ke login master.
 */
class MainScreen : Screen {

    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        val sessionManager = LocalSessionManager.current
        val scope = rememberCoroutineScope()
        // Read through a delegate, so this Content recomposes whenever AppState's selected item
        // changes.
        val terpilih by AppState.selectedNavigationItemState
        // Controls whether the tenant dialog is shown; the status bar sets it and the dialog's
        // close callback clears it.
        var pilihTenant by remember { mutableStateOf(false) }

        // The section last chosen may not be in this build; open the first one that is.
        LaunchedEffect(Unit) {
            // Reads terpilih only when the effect starts; Home is the first entry in the list.
            if (bagianUtama.none { it.first == terpilih }) bagianUtama.firstOrNull()?.let { AppState.setSelectedNavigationItem(it.first) }
        }

        // The first check runs immediately, then once every minute. The loop stops only when the
        // screen leaves composition and the effect's coroutine is cancelled at the delay.
        LaunchedEffect(Unit) {
            while (true) {
                checkLicenseExpiry(sessionManager, navigator)
                delay(60_000L)
            }
        }

        // Antrean kirim dihitung ulang tiap putaran sinkron selesai (mode LAN/awan).
        val antrean by androidx.compose.runtime.produceState(emptyList<snr.keikopos.models.STAND_ALONETransaction>()) {
            // The count starts as an empty list. It is recomputed only when isSyncing reports
            // false and the mode is not STAND_ALONE; in STAND_ALONE mode it stays at its last
            // value.
            snr.keikopos.services.BackgroundSyncManager.isSyncing.collect { sibuk ->
                if (!sibuk && sessionManager.operationMode != "STAND_ALONE") {
                    // A failing query sets the value to an empty list, so the status bar then
                    // shows zero pending.
                    value = runCatching { snr.keikopos.shared.repository.SyncRepository(snr.keikopos.db.DatabaseHelper.database).getAllUnsyncedTransactions() }.getOrDefault(emptyList())
                }
            }
        }

        Column(
            Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)
                .onPreviewKeyEvent { DocTabs.handleKeyEvent(it) }
        ) {
            // A blank store name falls back to the fixed brand text.
            DesktopMenuBar(brand = sessionManager.storeName.ifBlank { "KeikoPOS" }, right = {
                Box(Modifier.weight(1f))
                snr.keikopos.monitor.TombolMonitor()
                HelpButton("")
                Text(sessionManager.userName.orEmpty(), style = MaterialTheme.typography.labelMedium)
                IconButton(onClick = {
                    DocTabs.reset()
                    scope.launch { softLogoutAndGoToLogin(sessionManager, navigator) }
                }) {
                    // The surrounding button resets the document tabs synchronously, then launches
                    // the soft logout in this screen's scope.
                    Icon(Icons.AutoMirrored.Filled.Logout, contentDescription = "Keluar")
                }
            })
            Row(Modifier.weight(1f).fillMaxWidth()) {
                NavigationRail(Modifier.fillMaxHeight()) {
                    // The rail shows one item per entry of bagianUtama, in list order.
                    bagianUtama.forEach { (item, _) ->
                        NavigationRailItem(
                            selected = item == terpilih,
                            onClick = {
                                DocTabs.browseSection()
                                AppState.setSelectedNavigationItem(item)
                            },
                            icon = { Icon(item.icon, contentDescription = item.title) },
                            label = { Text(item.title) }
                        )
                    }
                }
                // Choosing a rail item first calls DocTabs.browseSection and then sets the
                // section, so the content area switches from the tab to the section.
                Column(Modifier.weight(1f).fillMaxHeight()) {
                    // The active tab is looked up by id on every recomposition; a stale
                    // activeTabId gives null.
                    val tabAktif = DocTabs.openTabs.firstOrNull { it.id == DocTabs.activeTabId }
                    // A tab's content is shown only when tabs are showing, the active tab exists
                    // and it is not minimized.
                    val lihatTab = DocTabs.showingTabs && tabAktif != null && !tabAktif.minimized
                    // listOfNotNull drops the tab title when no tab is visible, so the breadcrumb
                    // then holds only the section title.
                    DesktopToolbar(crumb = listOfNotNull(terpilih.title, tabAktif?.title?.takeIf { lihatTab })) {}
                    // The tab strip is shown whenever any tab is open, even while a section is on
                    // screen.
                    if (DocTabs.openTabs.isNotEmpty()) {
                        DocTabStrip(Modifier.padding(CommonUiDimens.spacingSm))
                    }
                    Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                        if (lihatTab) {
                            // tabAktif is non-null here because lihatTab already requires it; the
                            // tab renders with its own key.
                            tabAktif!!.content(tabAktif.key)
                        } else {
                            // If the selected item is not in the list, the area stays empty until
                            // the effect above selects the first section.
                            bagianUtama.firstOrNull { it.first == terpilih }?.second?.invoke(sessionManager)
                        }
                    }
                }
            }
            // The dialog flag is set from the tenant field's click handler.
            DesktopStatusBar(
                tenant = sessionManager.muEmail,
                lokasi = null,
                mode = sessionManager.operationMode,
                sumberData = null,
                user = sessionManager.userName,
                level = sessionManager.level,
                masaAktif = sessionManager.muExpired,
                versi = BuildKonfig.APP_VERSION,
                pending = antrean.size,
                stokPending = antrean.count { snr.keikopos.feature.sync.kategoriPending(it.type) == snr.keikopos.feature.sync.KategoriPending.STOK },
                onTenantClick = { pilihTenant = true },
            )
        }

        // The dialog stays composed while the flag is true; onTutup clears it from both the close
        // action and a successful switch.
        if (pilihTenant) {
            PilihTenantHost(navigator, onTutup = { pilihTenant = false })
        }
    }
}

/**
 * Dialog pindah tenant dari bilah status: daftar tenant di perangkat ini, pindah (unduh data dulu
 * bila belum ada), lalu login kasir bila tenant tujuan belum punya sesi.
 */
@Composable
private fun PilihTenantHost(navigator: Navigator, onTutup: () -> Unit) {
    val scope = rememberCoroutineScope()
    // The tenant list is read once when the dialog opens and read again only through
    // onDaftarBerubah.
    var daftar by remember { mutableStateOf(PindahTenant.daftar()) }
    // Holds the email of the tenant being switched to, or null when idle; it is passed both as the
    // busy marker and as the downloading tenant.
    var sedangPindah by remember { mutableStateOf<String?>(null) }
    var galat by remember { mutableStateOf<String?>(null) }
    var progres by remember { mutableStateOf<String?>(null) }
    var persen by remember { mutableStateOf<Float?>(null) }
    DialogPilihTenant(
        daftar = daftar,
        sedangPindah = sedangPindah,
        galat = galat,
        onPilih = { email ->
            sedangPindah = email
            galat = null
            scope.launch {
                // Runs in the dialog's own scope. Progress text and download fraction are written
                // while the switch is running.
                val hasil = pindahTenantLengkap(
                    email,
                    onProgres = { progres = it },
                    onUnduh = { diterima, total -> persen = if (total > 0) diterima.toFloat() / total else null },
                )
                // The busy and progress values are cleared before the result is handled, so every
                // outcome leaves the dialog idle.
                sedangPindah = null
                progres = null
                persen = null
                when (hasil) {
                    is HasilPindahTenant.Sukses -> {
                        // On success the dialog closes and the document tabs are reset before any
                        // navigation.
                        onTutup()
                        DocTabs.reset()
                        // LoginScreen is built without a uid; the main screen stays only when no
                        // new sign-in is needed.
                        if (hasil.perluLogin) navigator.replaceAll(LoginScreen())
                    }
                    is HasilPindahTenant.Gagal -> galat = hasil.pesan
                    is HasilPindahTenant.ButuhUnduh -> galat = "Data tenant ${hasil.email} belum ada di perangkat ini."
                }
            }
        },
        onTutup = onTutup,
        onDaftarBerubah = { daftar = PindahTenant.daftar() },
        progres = progres,
        mengunduh = sedangPindah,
        persenUnduh = persen,
    )
}
