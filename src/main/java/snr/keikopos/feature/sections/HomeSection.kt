package snr.keikopos.feature.sections

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.animation.using
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material.icons.outlined.Shield
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.launch

import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.entities.MoPulPriceListEntity
import snr.keikopos.feature.NavigationItem
import snr.keikopos.feature.sections.home_android.HomeAndroidSection
import snr.keikopos.global.AppState
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.formatNumber
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.desktop.PencarianPintar
import snr.keikopos.services.BackgroundSyncManager
import snr.keikopos.shared.ppob.apakahHargaJualPpobDiBawahModal
import snr.keikopos.util.BackHandler

@Composable
fun HomeSection(sessionManager: SessionManager, onNavigate: (NavigationItem) -> Unit) {
    val syncRepository = remember { RepositoryHelper.syncRepositoryAda() }
    val jualRepository = remember { RepositoryHelper.getJualRepository() }
    val dashboardRepository = remember { RepositoryHelper.getDashboardRepository() }
    val syncService = BackgroundSyncManager.getSyncService()
    val scope = rememberCoroutineScope()
    val hak = sessionManager.getCurrentHakAkses()
    
    // Saveable, so an open sub-screen survives configuration changes.
    var currentSubScreen by rememberSaveable { mutableStateOf<String?>(null) }

    // Back closes the open sub-screen
    BackHandler(enabled = currentSubScreen != null) {
        currentSubScreen = null
    }

    // Keeps the app-wide flag in step with this screen, including the initial closed state.
    LaunchedEffect(currentSubScreen) {
        AppState.setSubScreenOpen(currentSubScreen != null)
    }

    val snackbarHostState = remember { SnackbarHostState() }
    var toastLevel by remember { mutableStateOf(ToastLevel.Info) }
    
    var pendingCount by remember { mutableIntStateOf(0) }
    var lowStockItemsCount by remember { mutableIntStateOf(0) }
    // If opening the database or the PPOB price-list query throws, an empty flow is used instead,
    // so the screen still renders and the below-cost count stays 0.
    val katalogPpob by remember { runCatching { DatabaseHelper.getDatabase().moPulPriceListDao().selectAll() }.getOrElse { emptyFlow<List<MoPulPriceListEntity>>() } }.collectAsState(initial = emptyList())
    // Recounted only when the catalogue list changes, not on every recomposition.
    val ppobDiBawahModal = remember(katalogPpob) { katalogPpob.count { apakahHargaJualPpobDiBawahModal(it.harga, it.hpp) } }
    // With no sync repository, the offline list stays empty and the "Transaksi belum terkirim"
    // notification never appears.
    val offlineTransactionsFlow = remember(syncRepository) { syncRepository?.getAllUnsyncedTransactionsFlow() ?: emptyFlow() }
    val offlineTransactions by offlineTransactionsFlow.collectAsState(initial = emptyList())
    val isSyncing by syncService.isSyncing().collectAsState()
    val lastSyncResult by BackgroundSyncManager.getLastSyncResult().collectAsState()
    
    // Notification state for the last sync result
    var syncNotificationMessage by remember { mutableStateOf("") }
    var syncNotificationSuccess by remember { mutableStateOf(true) }
    
    // A null result leaves the previous message in place. A blank message means no sync
    // notification is added.
    LaunchedEffect(lastSyncResult) {
        lastSyncResult?.let { result ->
            syncNotificationMessage = result.message
            syncNotificationSuccess = result.success
        }
    }

    // Refresh the counters whenever the home screen is shown again
    LaunchedEffect(currentSubScreen) {
        // The counters refresh only while no sub-screen is open. This includes the first
        // composition, because the key starts as null, and every return to home.
        if (currentSubScreen != null) return@LaunchedEffect
        val pending = jualRepository.getPendingSales()
        pendingCount = pending?.size ?: 0
        // Items with stock at or below 5; missing stock counts as 0
        val stock = dashboardRepository.getStockAlert()
        lowStockItemsCount = stock?.items?.filter { (it.stok ?: 0.0) <= 5.0 }?.size ?: 0
    }

    // Auto-generate notifications from metrics and pending items
    val notifications = remember(pendingCount, lowStockItemsCount, ppobDiBawahModal, offlineTransactions, syncNotificationMessage) {
        val newNotifs = mutableListOf<NotificationItem>()
        
        // Add last sync result notification
        if (syncNotificationMessage.isNotBlank()) {
            newNotifs.add(
                NotificationItem(
                    title = if (syncNotificationSuccess) "Sinkronisasi Berhasil" else "Sinkronisasi Gagal",
                    message = syncNotificationMessage,
                    type = if (syncNotificationSuccess) "success" else "error",
                    icon = if (syncNotificationSuccess) Icons.Default.CheckCircle else Icons.Default.Error
                )
            )
        }
        
        if (pendingCount > 0) {
            newNotifs.add(
                NotificationItem(
                    title = "Ada Penjualan Pending",
                    message = "${formatNumber(pendingCount.toDouble())} transaksi pending.",
                    type = "warning",
                    icon = Icons.Default.Warning
                )
            )
        }
        if (lowStockItemsCount > 0) {
            newNotifs.add(
                NotificationItem(
                    title = "Stok Menipis",
                    message = "Ada ${formatNumber(lowStockItemsCount.toDouble())} barang perlu restock.",
                    type = "info",
                    icon = Icons.Default.Info
                )
            )
        }
        if (ppobDiBawahModal > 0) {
            newNotifs.add(
                NotificationItem(
                    title = "Harga Jual PPOB ≤ Modal",
                    message = "${formatNumber(ppobDiBawahModal.toDouble())} produk PPOB dijual sama atau di bawah harga modal. Ketuk untuk periksa harga.",
                    type = "warning",
                    icon = Icons.Default.Payments,
                    targetNav = "PPOB"
                )
            )
        }
        // Counted from the sync repository's unsynced transactions, separately from the pending
        // sales that pendingCount comes from.
        if (offlineTransactions.isNotEmpty()) {
            newNotifs.add(
                NotificationItem(
                    title = "Transaksi belum terkirim",
                    message = "Ada ${offlineTransactions.size} transaksi belum sinkron. Klik untuk lihat daftarnya.",
                    type = "error",
                    icon = Icons.Default.CloudOff,
                    targetNav = "Transaksi Pending"
                )
            )
        }
        newNotifs
    }

    // When a sync repository exists, unsynced transactions are pushed first, and a pull follows
    // only if at least one was pushed. Otherwise the whole sync is handed to
    // BackgroundSyncManager.
    val onSyncNow: () -> Unit = remember(scope, syncRepository) {
        {
            scope.launch {
                if (syncRepository != null) {
                    val pushed = syncRepository.pushAllUnsyncedTransactions()
                    if (pushed > 0) {
                        syncRepository.pullTransactions()
                    }
                } else {
                    BackgroundSyncManager.forceFullSync()
                }
            }
        }
    }

    val onShowMessage: (String, ToastLevel) -> Unit = remember(scope) {
        { message, level ->
            scope.launch {
                // The level is set before showSnackbar, which suspends until the snackbar is
                // dismissed, so the host already sees the matching level while the message is
                // visible.
                toastLevel = level
                snackbarHostState.showSnackbar(message)
            }
        }
    }

    val profile by AppState.getResponsiveProfileState()
    val isWideScreen = profile.isWide()
    // The search palette sits in the header for a non-Android desktop layout, or on a wide screen
    // unless it is an Android phone in landscape.
    val paletDiHeader = (!CommonUiDimens.isAndroid() && CommonUiDimens.isDesktopLayoutActive()) ||
        (isWideScreen && !CommonUiDimens.isAndroidPhoneLandscapeState())
    var paletHome by rememberSaveable { mutableStateOf(false) }
    // With the palette in the header, its open state comes from the shared PencarianPintar state.
    // Otherwise the local paletHome flag decides.
    val paletTerbuka = if (paletDiHeader) PencarianPintar.getTerbukaState().value else paletHome
    val onOpenSubScreen: (String) -> Unit = { currentSubScreen = it }

    // Android phone portrait uses its own dashboard
    if (profile.isAndroid() && !isWideScreen && currentSubScreen == null) {
        HomeAndroidSection(
            sessionManager,
            offlineTransactions.size,
            pendingCount,
            lowStockItemsCount,
            ppobDiBawahModal,
            dashboardRepository,
        )
        return
    }

    // isWideScreen is part of the target state, so crossing the width breakpoint plays the same
    // slide transition as opening or closing a sub-screen.
    AnimatedContent(
        targetState = Pair(isWideScreen, currentSubScreen),
        modifier = Modifier.padding(top = CommonUiDimens.getTopPadding()),
        transitionSpec = {
            slideInHorizontally { it } togetherWith slideOutHorizontally { -it } using
            SizeTransform(clip = false)
        },
        label = "HomeSectionLayout"
    ) { (_, subScreen) ->
        when {
            // "Jual" must be checked before the general non-null case, or it would open as a
            // secondary menu.
            subScreen == "Jual" -> {
                PosDesktopSection(
                    onBack = { currentSubScreen = null },
                    onNavigate = onNavigate,
                    hak = hak,
                    dashboardRepository = dashboardRepository,
                    jualRepository = jualRepository,
                    paletDiHeader = paletDiHeader,
                    paletTerbuka = paletTerbuka
                )
            }
            subScreen != null -> {
                SecondaryMenuSection(
                    parentMenuName = subScreen,
                    onNavigate = onNavigate,
                    onBack = { currentSubScreen = null }
                )
            }
            // The home palette only takes over when no sub-screen is open.
            paletHome -> {
                PencarianPintarSection(
                    onDismiss = { paletHome = false },
                    onNavigate = onNavigate
                )
            }
            else -> {
                NotificationProvider {
                    AdaptiveScaffoldSection(
                        currentMenuName = "Dashboard",
                        onNavigate = { item: NavigationItem -> onNavigate(item) },
                        sessionManager = sessionManager,
                        pendingSales = offlineTransactions.size,
                        lowStock = lowStockItemsCount,
                        notifCount = notifications.size,
                        ppobBelowCost = ppobDiBawahModal,
                        allowMobileBottomNav = true
                    ) {
                        DashboardSection(
                            hak = hak,
                            onMenuClick = { menu ->
                                if (menu == "DeteksiMultiplan") {
                                    // This menu key maps to its own navigation item. Every other
                                    // key falls through to the generic item below.
                                    onNavigate(NavigationItem("Detector Multiplan", Icons.Outlined.Shield, "NEW"))
                                } else if (menu == "Dashboard" || menu == "Go to Dashboard") {
                                    // Dashboard targets close the sub-screen here instead of
                                    // navigating away.
                                    currentSubScreen = null
                                } else {
                                    onNavigate(NavigationItem(menu, Icons.AutoMirrored.Filled.ArrowForward, "DB"))
                                }
                            },
                            onOpenSubScreen = onOpenSubScreen,
                            dashboardRepository = dashboardRepository,
                            jualRepository = jualRepository,
                            onShowMessage = onShowMessage,
                            onNavigate = onNavigate,
                            sessionManager = sessionManager,
                            neonDarkCardSection = NeonSection
                        )
                    }
                }
            }
        }
    }
}
