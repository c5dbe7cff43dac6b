/*
 * Builds the home screen and decides which screen it shows. HomeSection gathers counts from the
 * repositories, a PPOB price-list flow from the database and the sync state from
 * BackgroundSyncManager. From these it builds a notification list and passes it, with the counts,
 * to either the Android phone dashboard or an animated container. That container shows the POS
 * screen, a secondary menu, the smart-search palette or the dashboard scaffold, with a snackbar
 * host drawn on top. A saveable nullable string records the open sub-screen, where null means the
 * dashboard; the back handler and the counter refresh both depend on it. The private composables
 * and the transition function below render the pending-sync table, the notification list, the
 * shortcuts, the toast and the vertical slide choice.
 */
package snr.keikopos.feature.sections

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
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
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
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
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.CustomOutlinedButton
import snr.keikopos.models.STAND_ALONETransaction
import snr.keikopos.theme.errorSoft
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Surface
import snr.keikopos.global.CommonSurfaceCard
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.material3.SnackbarData
import androidx.compose.runtime.State
import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.global.CustomToastSnackbar

@Composable
fun HomeSection(sessionManager: SessionManager, onNavigate: (NavigationItem) -> Unit) {
    // This repository can be null, as the `?.` and null checks below show. When it is null, the
    // offline list stays empty and the sync action falls back to
    // BackgroundSyncManager.triggerImmediateSync.
    val syncRepository = remember { RepositoryHelper.syncRepositoryAda() }
    val jualRepository = remember { RepositoryHelper.getJualRepository() }
    val dashboardRepository = remember { RepositoryHelper.getDashboardRepository() }
    // Unlike the repositories above, this is not remembered, so the service is looked up again on
    // every recomposition.
    val syncService = BackgroundSyncManager.getSyncService()
    val scope = rememberCoroutineScope()
    // Read on every recomposition and passed on to the POS screen and the dashboard.
    val hak = sessionManager.getCurrentHakAkses()
    
    // rememberSaveable keeps the open sub-screen across configuration changes. Null means the
    // dashboard, "Jual" opens the POS screen, and any other string opens SecondaryMenuSection
    // under that name.
    var currentSubScreen by rememberSaveable { mutableStateOf<String?>(null) }

    // Back closes the open sub-screen
    BackHandler(enabled = currentSubScreen != null) {
        currentSubScreen = null
    }

    // Keyed on the sub-screen, so AppState is told after every change, including the first
    // composition, where it gets false.
    LaunchedEffect(currentSubScreen) {
        AppState.setSubScreenOpen(currentSubScreen != null)
    }

    val snackbarHostState = remember { SnackbarHostState() }
    // Kept apart from the snackbar state so each message can carry its own level. It is set just
    // before showSnackbar in onShowMessage.
    var toastLevel by remember { mutableStateOf(ToastLevel.Info) }
    
    // Both counters show 0 until the refresh effect further down has loaded them.
    var pendingCount by remember { mutableIntStateOf(0) }
    var lowStockItemsCount by remember { mutableIntStateOf(0) }
    // runCatching wraps only the database lookup that returns the flow. If getDatabase or the DAO
    // throws, emptyFlow is used and the catalog stays an empty list. Collection happens outside
    // the runCatching block, and the flow is created once because remember has no key.
    val katalogPpob by remember { runCatching { DatabaseHelper.getDatabase().moPulPriceListDao().selectAll() }.getOrElse { emptyFlow<List<MoPulPriceListEntity>>() } }.collectAsState(initial = emptyList())
    // Recounted whenever the catalog list changes. The cost passed in is originalHargaModal, or
    // harga_modal when that is null; an entry counts when apakahHargaJualPpobDiBawahModal returns
    // true for that pair.
    val ppobDiBawahModal = remember(katalogPpob) { katalogPpob.count { apakahHargaJualPpobDiBawahModal(it.hargaJual, it.originalHargaModal ?: it.harga_modal) } }
    // Keyed on the repository so the flow is not rebuilt on each recomposition. A null repository
    // gives emptyFlow, so offlineTransactions stays an empty list.
    val offlineTransactionsFlow = remember(syncRepository) { syncRepository?.getAllUnsyncedTransactionsFlow() ?: emptyFlow() }
    val offlineTransactions by offlineTransactionsFlow.collectAsState(initial = emptyList())
    val isSyncing by syncService.isSyncing().collectAsState()
    // collectAsState is called without an initial value, which the Compose API allows only on a
    // StateFlow, so the current result is available at once.
    val lastSyncResult by BackgroundSyncManager.getLastSyncResult().collectAsState()
    
    // Notification state for the last sync result
    var syncNotificationMessage by remember { mutableStateOf("") }
    var syncNotificationSuccess by remember { mutableStateOf(true) }
    
    // Copies message and success together whenever a new result arrives. A null result leaves the
    // previous values, so an earlier sync notification stays.
    LaunchedEffect(lastSyncResult) {
        lastSyncResult?.let { result ->
            syncNotificationMessage = result.message
            syncNotificationSuccess = result.success
        }
    }

    // Refresh the counters whenever the home screen is shown again
    LaunchedEffect(currentSubScreen) {
        // The effect is keyed on currentSubScreen, so it reloads the counters each time the user
        // returns to the dashboard. Opening a sub-screen also restarts it, but that run exits
        // here.
        if (currentSubScreen != null) return@LaunchedEffect
        val pending = jualRepository.getPending()
        // A null pending list counts as 0.
        pendingCount = pending?.size ?: 0
        // Items with stock at or below 5; missing stock counts as 0
        val stock = dashboardRepository.getStockAlert()
        // Example: items with stok 3.0, 5.0, null and 7.0 give 3, since null is treated as 0.0 and
        // 7.0 is above 5.0. A null stock alert or a null items list gives 0.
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
        // Of all the entries, only this one and the unsent-transactions entry set targetNav.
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
        // This entry counts the unsynced transactions from the sync repository flow, not
        // pendingCount, which comes from jualRepository.getPending.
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

    // Remembered against scope and repository so callers keep the same lambda. With a repository,
    // it pushes unsynced transactions and pulls only when something was pushed. For example, 3
    // pushed leads to pullTransactions, while 0 pushed skips the pull. Without a repository, the
    // background manager syncs instead.
    val onSyncNow: () -> Unit = remember(scope, syncRepository) {
        {
            scope.launch {
                if (syncRepository != null) {
                    val pushed = syncRepository.pushAllUnsyncedTransactions()
                    if (pushed > 0) {
                        syncRepository.pullTransactions()
                    }
                } else {
                    BackgroundSyncManager.triggerImmediateSync()
                }
            }
        }
    }

    // Each call runs in its own coroutine, because showSnackbar suspends until the snackbar is
    // dismissed. The level is stored before showing so the toast composable reads the matching
    // level.
    val onShowMessage: (String, ToastLevel) -> Unit = remember(scope) {
        { message, level ->
            scope.launch {
                toastLevel = level
                snackbarHostState.showSnackbar(message)
            }
        }
    }

    val profile by AppState.getResponsiveProfileState()
    val isWideScreen = profile.isWide()
    // The palette sits in the header on a non-Android desktop layout, or on a wide screen that is
    // not an Android phone in landscape. Example: a wide Android tablet that is not a phone in
    // landscape gives true, while a narrow window on an Android phone gives false.
    val paletDiHeader = (!CommonUiDimens.isAndroid() && CommonUiDimens.isDesktopLayoutActive()) ||
        (isWideScreen && !CommonUiDimens.isAndroidPhoneLandscapeState())
    var paletHome by rememberSaveable { mutableStateOf(false) }
    // In header mode, the open state comes from the shared PencarianPintar state; otherwise it
    // comes from the local paletHome flag.
    val paletTerbuka = if (paletDiHeader) PencarianPintar.getTerbukaState().value else paletHome
    // Not remembered, so a new lambda is created on every recomposition. It only sets the
    // sub-screen name.
    val onOpenSubScreen: (String) -> Unit = { currentSubScreen = it }

    // Android phone portrait uses its own dashboard
    if (profile.isAndroid() && !isWideScreen && currentSubScreen == null) {
        // The arguments are positional: unsent count, pending count, low-stock count,
        // PPOB-below-cost count, then the dashboard repository.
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

    Box {
    // The target is the pair of the wide flag and the sub-screen, so a change in either slides the
    // new content in from the right while the old content leaves to the left. The content ignores
    // the flag. clip = false keeps the content unclipped while the size animates.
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
            // Only the exact string "Jual" reaches the POS screen. This branch must come before
            // the generic non-null check, or "Jual" would open a secondary menu.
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
            // Any other sub-screen name is treated as the parent menu for SecondaryMenuSection.
            subScreen != null -> {
                SecondaryMenuSection(
                    parentMenuName = subScreen,
                    onNavigate = onNavigate,
                    onBack = { currentSubScreen = null }
                )
            }
            // paletHome is read directly rather than through targetState, so toggling it
            // recomposes the current content without the horizontal slide.
            paletHome -> {
                PencarianPintarSection(
                    onDismiss = { paletHome = false },
                    onNavigate = onNavigate
                )
            }
            else -> {
                // The badges here use the unsent-transaction count for pendingSales, not
                // pendingCount, and the size of the notification list for notifCount.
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
                                    onNavigate(NavigationItem("Detector Multiplan", Icons.Outlined.Shield, "NEW"))
                                } else if (menu == "Dashboard" || menu == "Go to Dashboard") {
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
        // Placed after AnimatedContent inside the Box, so it draws above the content at the bottom
        // centre. rememberUpdatedState hands the toast a State that always holds the latest
        // toastLevel.
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier.align(Alignment.BottomCenter)
        ) { data ->
            HomeToastSection(data, rememberUpdatedState(toastLevel))
        }
    }
}

// Pending-sync summary: header with the sync button, up to five pending transactions
// and a button that opens the full list.
@Composable
private fun HomeSTAND_ALONETransactions(
    isSyncing: Boolean,
    onSyncNow: () -> Unit,
    items: List<STAND_ALONETransaction>,
    onLihatSemua: () -> Unit
) {
    Column(modifier = Modifier.padding(CommonUiDimens.spacingMd)) {

        /* ================= HEADER ================= */
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = "Perlu Dikirim",
                    style = MaterialTheme.typography.titleMedium,
                    color = errorSoft
                )
                Text(
                    text = "Ada ${items.size} transaksi belum sinkron.",
                    style = MaterialTheme.typography.bodySmall
                )
            }

            // While syncing, the button shows its loading state and is disabled, so it cannot
            // start a second sync.
            CustomIconButton(
                icon = Icons.Default.Sync,
                onClick = onSyncNow,
                size = 40.dp,
                isLoading = isSyncing,
                enabled = !isSyncing,
                contentDescription = "Sinkronisasi data sekarang",
                tooltip = "Sync Now"
            )
        }

        Spacer(modifier = Modifier.height(CommonUiDimens.spacingMd))

        /* ================= TABLE CONTENT ================= */
        Column {

            // Table Header
            Row(
                modifier = Modifier
                    .padding(vertical = 4.dp)
            ) {
                Text(
                    text = "id",
                    style = MaterialTheme.typography.labelSmall,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f)
                )
                Text(
                    text = "Tipe",
                    style = MaterialTheme.typography.labelSmall,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1.5f)
                )
                Text(
                    text = "Status",
                    style = MaterialTheme.typography.labelSmall,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.End,
                    modifier = Modifier.weight(2f)
                )
            }

            HorizontalDivider()

            // Table Items (Limit to 5)
            items.take(5).forEach { tx ->
                Row(
                    modifier = Modifier
                        .padding(vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        // Shows the last six characters of the id; an id shorter than six
                        // characters is shown whole.
                        Text(
                            text = tx.id.takeLast(6),
                            style = MaterialTheme.typography.bodySmall
                        )
                        // The retry count line appears only after at least one attempt.
                        if (tx.attempts > 0) {
                            Text(
                                text = "Try: ${tx.attempts}",
                                style = MaterialTheme.typography.labelSmall.copy(fontSize = 9.sp),
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                    }
                    Text(
                        text = tx.type,
                        style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier.weight(1.5f)
                    )

                    // Status column with Badge
                    Row(
                        modifier = Modifier.weight(2f),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // "Failed" gets the soft error colour and "Syncing" the primary colour.
                        // Any other status, including unknown ones, gets the amber colour.
                        BadgeBox(
                            text = tx.status,
                            color = when (tx.status) {
                                "Failed" -> errorSoft
                                "Syncing" -> MaterialTheme.colorScheme.primary
                                else -> Color(0xFFFFA000)
                            },
                            tooltip = "Status antrean kirim ke server"
                        )
                    }
                }
            }

            // Example: with 8 items the table lists 5 rows and then shows "...dan 3 lainnya"; with
            // 5 or fewer items no line is added.
            if (items.size > 5) {
                Text(
                    text = "...dan ${items.size - 5} lainnya",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(top = 4.dp)
                )
            }

            // Always shown, even when the table lists every item, and calls onLihatSemua.
            CustomOutlinedButton(
                text = "Lihat semua",
                onClick = onLihatSemua,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = CommonUiDimens.spacingSm),
                tooltip = "Buka daftar lengkap transaksi yang belum terkirim"
            )
        }
    }
}

// ── Ringkasan Notifikasi Admin ───────────────────────────────────────────────

@Composable
private fun HomeNotificationList(
    items: List<NotificationItem>,
    onBuka: (String) -> Unit
) {
    CommonSurfaceCard(
        modifier = Modifier.fillMaxWidth()
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The accent colour comes from the accentColor string: "Error" and "Warning" have
            // their own colours, and any other value, including an unknown one, falls back to
            // teal.
            items.forEach { item ->
                val accentColor = when (item.accentColor) {
                    "Error" -> ErrorColor
                    "Warning" -> Orange700
                    else -> Teal600
                }

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Top
                ) {
                    // An 18 dp tinted dot at 12% alpha, with the 12 dp icon centred in it.
                    // notificationIcon maps item.icon to the image.
                    Surface(
                        color = accentColor.copy(alpha = 0.12f),
                        shape = PosComponentShapes.indicatorDot,
                        modifier = Modifier.size(18.dp)
                    ) {
                        Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = Alignment.Center
                        ) {
                            KasirIcon(
                                imageVector = notificationIcon(item.icon),
                                contentDescription = item.title,
                                tint = accentColor,
                                modifier = Modifier.size(12.dp)
                            )
                        }
                    }

                    Column(modifier = Modifier.weight(1f)) {
                        KasirText(
                            text = item.title,
                            style = MaterialTheme.typography.labelMedium,
                            color = Slate900,
                            fontWeight = FontWeight.SemiBold
                        )
                        Spacer(modifier = Modifier.height(2.dp))
                        KasirText(
                            text = item.subtitle,
                            style = MaterialTheme.typography.labelSmall,
                            color = Slate500
                        )
                    }

                    // The "Baru" pill is shown only for unread items, after an 8 dp gap.
                    if (item.isUnread) {
                        Spacer(modifier = Modifier.width(8.dp))
                        Surface(
                            color = accentColor,
                            shape = PosComponentShapes.statusPill
                        ) {
                            KasirText(
                                text = "Baru",
                                color = Surface,
                                style = MaterialTheme.typography.labelSmall,
                                modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp)
                            )
                        }
                    }
                }

                // CTA khusus untuk notifikasi kontribusi PPOB.
                if (item.id == "ppob-impact" && item.ctaLabel != null && item.moduleKey != null) {
                    // This call-to-action row appears only for the item with id "ppob-impact" that
                    // has both a ctaLabel and a moduleKey. Tapping it hands the moduleKey to
                    // onBuka.
                    Row(
                        modifier = Modifier
                            .padding(start = 26.dp)
                            .fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        PosHoverTextButton(
                            label = item.ctaLabel,
                            onClick = { onBuka(item.moduleKey) },
                            compact = true
                        )
                    }
                }

                // The check uses equality with items.last(), so the last row gets no divider. An
                // earlier item equal to the last one also gets none.
                if (item != items.last()) {
                    HorizontalDivider(color = BorderColor.copy(alpha = 0.6f))
                }
            }
        }
    }
}

/**
 * Passes every parameter, unchanged and in the same order, to HomeShortcutGrid.
 */
@Composable
private fun HomeShortcutsSection(
    sessionManager: SessionManager,
    onNavigate: (String) -> Unit,
    wide: Boolean,
    hak: HakAksesEntity,
    onShowMessage: (String, ToastLevel) -> Unit,
    isPhoneLandscape: Boolean,
    onOpenSubScreen: (String) -> Unit,
) {
    HomeShortcutGrid(sessionManager, onNavigate, wide, hak, onShowMessage, isPhoneLandscape, onOpenSubScreen)
}

/**
 * Stacks the notification list above the pending-sync table. It takes State objects and reads
 * their values here, so changes recompose this section. Both the list's onBuka and the "Lihat
 * semua" button go through onOpenSubScreen; the button opens the "Transaksi Pending" sub-screen.
 */
@Composable
private fun HomeNotificationsSection(
    notifications: List<NotificationItem>,
    onOpenSubScreen: (String) -> Unit,
    onSyncNow: () -> Unit,
    offlineTransactions: State<List<STAND_ALONETransaction>>,
    isSyncing: State<Boolean>,
) {
    Column(verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd)) {
        HomeNotificationList(notifications, onOpenSubScreen)
        HomeSTAND_ALONETransactions(
            items = offlineTransactions.value,
            isSyncing = isSyncing.value,
            onSyncNow = onSyncNow,
            onLihatSemua = { onOpenSubScreen("Transaksi Pending") },
        )
    }
}

/**
 * Reads the level from the State each time it composes, so a snackbar shows the most recently
 * stored level.
 */
@Composable
private fun HomeToastSection(
    data: SnackbarData,
    toastLevel: State<ToastLevel>,
) {
    CustomToastSnackbar(
        data,
        toastLevel.value
    )
}

// Chooses the vertical slide/fade transition from the initial and target (flag, sub-screen) states.
private fun homeSectionTransition(
    transition: AnimatedContentTransitionScope<Pair<Boolean, Any?>>,
): ContentTransform =
    when {
        // When both the old and new sub-screen are null, only the flag changed on the dashboard. A
        // true target enters from below and leaves upward; a false target enters from above and
        // leaves downward. Here `it` is the full content height.
        transition.targetState.second == null &&
            transition.initialState.second == null -> {
            if (transition.targetState.first) {
                slideInVertically(initialOffsetY = { it }) +
                    fadeIn() togetherWith
                    slideOutVertically(targetOffsetY = { -it }) +
                    fadeOut()
            } else {
                slideInVertically(initialOffsetY = { -it }) +
                    fadeIn() togetherWith
                    slideOutVertically(targetOffsetY = { it }) +
                    fadeOut()
            }
        }
        else -> {
            // Any change that opens or closes a sub-screen uses this case: the new content enters
            // from above and the old content leaves upward, each with a fade.
            slideInVertically(initialOffsetY = { -it }) +
                fadeIn() togetherWith
                slideOutVertically(targetOffsetY = { -it }) +
                fadeOut()
        }
    }
