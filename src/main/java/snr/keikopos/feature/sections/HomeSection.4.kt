package snr.keikopos.feature.sections

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.db.entities.hasPermission
import snr.keikopos.feature.NavigationItem
import snr.keikopos.feature.laporan.hitung_kas.HitungKasScreen
import snr.keikopos.feature.master.BarangScreen
import snr.keikopos.feature.ppob.PpobHargaScreen
import snr.keikopos.feature.sections.home_desktop.DeskPerluDikerjakan
import snr.keikopos.feature.sections.home_desktop.DeskShortcutBagian
import snr.keikopos.feature.sections.home_desktop.HomeDesktopRangkuman
import snr.keikopos.feature.sync.TransaksiPendingScreen
import snr.keikopos.feature.tools.SettingScreen
import snr.keikopos.feature.transaksi.biaya_operasional.BiayaOperasionalScreen
import snr.keikopos.feature.transaksi.pembelian.PembelianScreen
import snr.keikopos.feature.transaksi.stock_opname.StockOpnameScreen
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.style.isGlassStyle
import snr.keikopos.shared.repository.DashboardRepository
import snr.keikopos.shared.repository.JualRepository

@Composable
fun HomeSection(
    sessionManager: SessionManager,
    onNavigate: (NavigationItem) -> Unit,
) {
    // remember keeps one repository instance per composition, so recompositions do not build new
    // ones and any state inside them is kept.
    val dashboardRepository = remember { DashboardRepository() }
    val jualRepository = remember { JualRepository() }
    val hak: HakAksesEntity? = sessionManager.hakAkses
    val notifications = emptyList<NotificationItem>()
    val offlineTransactions by rememberUpdatedState(emptyList<STAND_ALONETransaction>())
    val isSyncing by rememberUpdatedState(false)
    val pendingCount by remember { mutableIntStateOf(0) }
    val lowStockItemsCount by remember { mutableIntStateOf(0) }
    val onSyncNow: () -> Unit = {}
    val paletTerbuka = false
    val ppobDiBawahModal = 0

    // The level is shared by all snackbars. onShowMessage sets it before launching showSnackbar,
    // so the snackbar drawn next reads the level of the latest message.
    var toastLevel by remember { mutableStateOf(0) }
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    val onShowMessage: (String, Int) -> Unit = { pesan, level ->
        toastLevel = level
        scope.launch { snackbarHostState.showSnackbar(pesan) }
    }

    // Sub-screen yang sedang aktif; null = tampilan home
    var currentSubScreen by remember { mutableStateOf<String?>(null) }
    // The name must match one of the cases in the when below. Any other string leaves the screen
    // blank, because the when has no else branch.
    val onOpenSubScreen: (String) -> Unit = { currentSubScreen = it }

    Column(modifier = Modifier.fillMaxSize()) {
        // The content lambda receives the pair destructured. The first value is true whenever a
        // sub-screen is open.
        AnimatedContent(
            targetState = (currentSubScreen != null) to currentSubScreen,
            label = "SubScreenNavigation"
        ) { (wide, subScreen) ->
            if (subScreen != null) {
                // Every sub-screen's back callback resets the state to null, which shows the home
                // view again.
                when (subScreen) {
                    "Setting" -> SettingScreen().ContentWithBack { currentSubScreen = null }
                    "Barang" -> BarangScreen({ currentSubScreen = null })

                    "Stok Opname" -> StockOpnameScreen({ currentSubScreen = null })
                    "Beli" -> PembelianScreen { currentSubScreen = null }
                    "Hitung Kas" -> HitungKasScreen { currentSubScreen = null }
                    "Operasional" -> BiayaOperasionalScreen { currentSubScreen = null }
                    "PPOB" -> PpobHargaScreen { currentSubScreen = null }
                    "Transaksi Pending" -> TransaksiPendingScreen { currentSubScreen = null }
                }
            } else {
                // Gaya kaca dengan palet terbuka: latar home diburamkan dan diberi scrim
                val kabut = isGlassStyle() && paletTerbuka
                // With kabut, the home view is blurred by 14.dp and covered by the theme scrim at
                // 32% alpha. Otherwise an empty Modifier leaves it unchanged.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .then(
                            if (kabut) Modifier
                                .blur(14.dp)
                                .background(MaterialTheme.colorScheme.scrim.copy(alpha = 0.32f))
                            else Modifier
                        ),
                    contentAlignment = Alignment.TopStart
                ) {
                    // This Box lets the SnackbarHost below float at the bottom centre over the
                    // scrolling Column. A Column cannot place a child that way.
                    Box(modifier = Modifier.fillMaxSize()) {
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .verticalScroll(rememberScrollState())
                            .padding(
                                horizontal = if (wide) CommonUiDimens.spacingLg else CommonUiDimens.spacingXXs,
                                vertical   = CommonUiDimens.spacingMd,
                            ),
                        verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd)
                    ) {
                        // In phone landscape the mobile layout is used, even when wide is true.
                        val isPhoneLandscape = CommonUiDimens.isAndroidPhoneLandscapeState()
                        // These are composable lambdas, so they can be called from inside this
                        // Column's scope. Only the mobile branch calls them.
                        val shortcuts = @Composable {
                            shortcutsSection(sessionManager, onNavigate, wide, hak, onShowMessage, isPhoneLandscape, onOpenSubScreen)
                        }
                        val sideContent = @Composable {
                            sideContentSection(notifications, onOpenSubScreen, onSyncNow, offlineTransactions, isSyncing)
                        }
                        // The desktop layout needs wide together with a layout that is not phone
                        // landscape.
                        if (wide && !isPhoneLandscape) {
                            // Tampilan desktop: dengan hak "Dashboard" tampil rangkuman
                            // lengkap, tanpa hak itu tampil kartu "Perlu dikerjakan" dan
                            // shortcut bagian.
                            val punyaDashboard = hak != null && hasPermission(hak, "Dashboard")
                            // A null hak counts as having no permission, so it falls to the "Perlu
                            // dikerjakan" layout.
                            if (punyaDashboard) {
                                // The Hitung Kas, Transaksi Pending and PPOB callbacks open
                                // sub-screens through onOpenSubScreen. The strings must match the
                                // when cases above. The other callbacks leave this section through
                                // onNavigate or MenuRequest.
                                HomeDesktopRangkuman(
                                    dashboardRepository,
                                    jualRepository,
                                    offlineTransactions.size,
                                    pendingCount, lowStockItemsCount,
                                    onSelectDashboard = { onNavigate(NavigationItem.Dashboard) },
                                    onSelectTools     = { MenuRequest.bukaBagian(NavigationItem.Tools) },
                                    onJualBaru        = { MenuRequest.open(NavigationItem.Transaksi, "Penjualan") },
                                    onBarangBaru      = { MenuRequest.open(NavigationItem.MasterData, "Barang") },
                                    onNavigateMenu    = onNavigate,
                                    onHitungKas       = { onOpenSubScreen("Hitung Kas") },
                                    onPrintPending    = { onOpenSubScreen("Transaksi Pending") },
                                    ppobDiBawahModal  = ppobDiBawahModal,
                                    onPpob            = { onOpenSubScreen("PPOB") },
                                )
                            } else {
                                // This branch takes the same counts and ppobDiBawahModal as the
                                // summary, but has no dashboard callback.
                                DeskPerluDikerjakan(
                                    offlineTransactions.size,
                                    pendingCount, lowStockItemsCount,
                                    onSelectTools = { MenuRequest.bukaBagian(NavigationItem.Tools) },
                                    onJualBaru    = { MenuRequest.open(NavigationItem.Transaksi, "Penjualan") },
                                    onBarangBaru  = { MenuRequest.open(NavigationItem.MasterData, "Barang") },
                                    onPrintPending = { onOpenSubScreen("Transaksi Pending") },
                                    ppobDiBawahModal  = ppobDiBawahModal,
                                    onPpob            = { onOpenSubScreen("PPOB") },
                                    Modifier.fillMaxWidth(),
                                )
                                DeskShortcutBagian(
                                    onNavigate,
                                    onHitungKas = { onOpenSubScreen("Hitung Kas") },
                                    hak,
                                )
                            }
                        } else {
                            // Mobile / tablet
                            shortcuts()
                            sideContent()
                        }

                        // spacedBy adds spacingMd before this spacer. The bottom margin is
                        // therefore spacingMd plus spacingLg, which keeps the last card clear of
                        // the snackbar area.
                        Spacer(Modifier.height(CommonUiDimens.spacingLg))
                    }

                        // Snackbar di bawah tengah
                        SnackbarHost(
                            hostState = snackbarHostState,
                            modifier = Modifier
                                .align(Alignment.BottomCenter)
                                .padding(CommonUiDimens.spacingMd),
                            snackbar = { data -> snackbarToast(toastLevel, data) }
                        )
                    }
                }
            }
        }
    }
}
