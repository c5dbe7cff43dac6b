/*
 * Builds the home dashboard and the screens opened around it with Jetpack Compose.
 * DashboardSection keeps the chosen period, a refresh flag and the loaded summary in remembered
 * state. It loads the summary in a coroutine whenever the session key or the period changes, and
 * draws the number cards, daily chart, cashier list and best-seller list only after that load
 * returns. AdaptiveScaffoldSection frames any content under a title row of count badges, while
 * SecondaryMenuSection, PosDesktopSection and PencarianPintarSection are sub screens with their
 * own back action. The file ends with shared colours, shapes and thin wrappers over Text, Icon and
 * TextButton.
 */
package snr.keikopos.feature.sections

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.feature.NavigationItem
import snr.keikopos.feature.bagianUtama
import snr.keikopos.feature.operasional.PemantauOperasional
import snr.keikopos.feature.operasional.presetDariPeriodeDashboard
import snr.keikopos.feature.sections.dashboard.DashboardPeriod
import snr.keikopos.feature.sections.home_android.cariMenu
import snr.keikopos.feature.sections.home_desktop.DaftarKasir
import snr.keikopos.feature.sections.home_desktop.DaftarTerlaris
import snr.keikopos.feature.sections.home_desktop.GrafikHarian
import snr.keikopos.feature.sections.home_desktop.KartuAngka
import snr.keikopos.feature.sections.home_desktop.KartuDashboard
import snr.keikopos.feature.sections.home_desktop.PencarianBarangHome
import snr.keikopos.feature.sections.home_desktop.RingkasanHome
import snr.keikopos.feature.sections.home_desktop.hariIni
import snr.keikopos.feature.sections.home_desktop.muatRingkasanHome
import snr.keikopos.feature.sections.home_desktop.rentangDashboard
import snr.keikopos.feature.tabs.DocTabs
import snr.keikopos.feature.transaksi.penjualan.PenjualanScreen
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.ToastLevel
import snr.keikopos.shared.repository.DashboardRepository
import snr.keikopos.shared.repository.JualRepository

/** Kartu dashboard beranda: kartu permukaan bawaan dengan jarak dalam 12dp. */
val NeonSection: KartuDashboard = { modifier, isi -> CommonSurfaceCard(modifier, contentPadding = 12.dp, content = isi) }

/**
 * Dashboard beranda: pencarian barang, periode (segarkan menghitung ulang ringkasannya), angka,
 * grafik, ringkasan kasir dan barang terlaris, dan pintu ke Pemantau Operasional.
 */
@Composable
fun DashboardSection(
    hak: HakAksesEntity?,
    onMenuClick: (String) -> Unit,
    onOpenSubScreen: (String) -> Unit,
    dashboardRepository: DashboardRepository,
    jualRepository: JualRepository,
    onShowMessage: (String, ToastLevel) -> Unit,
    onNavigate: (NavigationItem) -> Unit,
    sessionManager: SessionManager,
    neonDarkCardSection: KartuDashboard,
) {
    // Period chosen by the chips. It starts at TODAY and is a key of the load effect below, so
    // picking a chip reloads the summary.
    val periode = remember { mutableStateOf(DashboardPeriod.TODAY) }
    // Custom start value. Nothing in this composable sets it; it is only handed to the refresh
    // call.
    val dariKustom = remember { mutableStateOf<String?>(null) }
    // True while a refresh is requested. It drives the refresh effect, and it disables the
    // Segarkan button and shows it as loading.
    val menyegarkan = remember { mutableStateOf(false) }
    // Null until the first load returns. Later loads overwrite it without clearing it first, so
    // the old summary stays on screen while a new one loads.
    var data by remember { mutableStateOf<RingkasanHome?>(null) }
    // Restarts when the session's muEmail or the period changes, which cancels a load still
    // running for the old key. The day from hariIni is read once and passed both to
    // rentangDashboard and as the reference day, so the range and the summary use the same date.
    LaunchedEffect(sessionManager.muEmail, periode.value) {
        val h = hariIni()
        data = muatRingkasanHome(DatabaseHelper.database, rentangDashboard(periode.value, h), h, 7)
    }
    // Keyed on the flag: setting it true starts refreshDashboardSummary. When the flag changes
    // back to false the effect restarts, but the guard makes that restart do nothing.
    LaunchedEffect(menyegarkan.value) {
        if (menyegarkan.value) refreshDashboardSummary(periode, dariKustom, menyegarkan)
    }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(CommonUiDimens.spacingMd),
        verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd)) {
        PencarianBarangHome()
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // CUSTOM gets no chip, so from this row the period can only be one of the fixed
            // presets.
            DashboardPeriod.entries.filter { it != DashboardPeriod.CUSTOM }.forEach { p ->
                FilterChip(selected = p == periode.value, onClick = { periode.value = p }, label = { Text(p.label) })
            }
            // Disabled while the flag is true, so repeated taps cannot request a second refresh
            // before the first one is handled.
            CustomButton("Segarkan", onClick = { menyegarkan.value = true }, isLoading = menyegarkan.value, enabled = !menyegarkan.value, fillMaxWidth = false)
            // Computed at composition from the current period and captured by the click handler.
            // The monitor therefore opens with the preset for the period shown when the row was
            // last drawn.
            val awal = presetDariPeriodeDashboard(periode.value)
            CustomButton("Pemantau Operasional", onClick = {
                DocTabs.openScreen("pemantau-operasional", "Pemantau Operasional") { PemantauOperasional(awal) }
            }, fillMaxWidth = false)
        }
        // Until data is loaded, only the search, chips, buttons and a loading text are shown. The
        // early return skips every card below.
        val r = data ?: return@Column Text("Memuat…")
        KartuAngka(r, neonDarkCardSection)
        GrafikHarian(r.grafik, neonDarkCardSection)
        // Both boxes take weight 1f, so the cashier and best-seller lists split the row width
        // equally.
        Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd)) {
            Box(Modifier.weight(1f)) { DaftarKasir(r.kasir, neonDarkCardSection) }
            Box(Modifier.weight(1f)) { DaftarTerlaris(r.terlaris, neonDarkCardSection) }
        }
    }
}

/**
 * Kerangka beranda: judul [currentMenuName] dengan penanda transaksi belum terkirim, stok menipis,
 * harga PPOB di bawah modal dan jumlah notifikasi, lalu isinya.
 */
@Composable
fun AdaptiveScaffoldSection(
    currentMenuName: String,
    onNavigate: (NavigationItem) -> Unit,
    sessionManager: SessionManager,
    pendingSales: Int,
    lowStock: Int,
    notifCount: Int,
    ppobBelowCost: Int,
    allowMobileBottomNav: Boolean,
    content: @Composable () -> Unit,
) {
    // Header row on top, content below. The content box takes all remaining height through weight
    // 1f.
    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().padding(horizontal = CommonUiDimens.spacingMd, vertical = CommonUiDimens.spacingSm),
            horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // The title takes the free width, which pushes the badges and the notification count
            // to the right end.
            Text(currentMenuName, style = MaterialTheme.typography.headlineSmall, modifier = Modifier.weight(1f))
            // Each badge appears only when its count is above zero. The notification count next to
            // the bell is shown even when it is zero.
            if (pendingSales > 0) BadgeBox("$pendingSales belum terkirim", MaterialTheme.colorScheme.error)
            if (lowStock > 0) BadgeBox("$lowStock stok menipis", Orange700)
            if (ppobBelowCost > 0) BadgeBox("$ppobBelowCost PPOB ≤ modal", Orange700)
            Icon(Icons.Default.Notifications, contentDescription = "Notifikasi")
            Text("$notifCount", style = MaterialTheme.typography.labelLarge)
        }
        Box(Modifier.weight(1f)) { content() }
    }
}

/** Wadah notifikasi beranda. */
@Composable
fun NotificationProvider(content: @Composable () -> Unit) {
    Box(Modifier.fillMaxSize()) { content() }
}

/**
 * Back arrow and title row shared by the sub screens in this file.
 */
@Composable
private fun JudulSubLayar(judul: String, onBack: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Kembali") }
        Text(judul, style = MaterialTheme.typography.titleLarge)
    }
}

/** Layar kasir yang dibuka dari beranda ("Jual"). */
@Composable
fun PosDesktopSection(
    onBack: () -> Unit,
    onNavigate: (NavigationItem) -> Unit,
    hak: HakAksesEntity?,
    dashboardRepository: DashboardRepository,
    jualRepository: JualRepository,
    paletDiHeader: Boolean,
    paletTerbuka: Boolean,
) {
    // Opens the sales screen with the caller's back action, so leaving it returns to whoever
    // opened it.
    PenjualanScreen(onBack = onBack)
}

/** Menu [parentMenuName]: isi bagian utamanya, atau menu katalog yang cocok dengan namanya. */
@Composable
fun SecondaryMenuSection(parentMenuName: String, onNavigate: (NavigationItem) -> Unit, onBack: () -> Unit) {
    val sm = SessionManager.getInstance()
    Column(Modifier.fillMaxSize()) {
        JudulSubLayar(parentMenuName, onBack)
        // Matches the exact title against the main sections, and the first match wins. A match
        // renders that section's composable with the session manager; otherwise the name is looked
        // up in the menu catalog.
        val bagian = bagianUtama.firstOrNull { it.first.title == parentMenuName }
        if (bagian != null) {
            Box(Modifier.weight(1f)) { bagian.second(sm) }
        } else {
            DaftarMenu(cariMenu(parentMenuName), onNavigate)
        }
    }
}

@Composable
private fun DaftarMenu(menu: List<snr.keikopos.feature.sections.home_android.MenuEntry>, onNavigate: (NavigationItem) -> Unit) {
    // An empty list shows a notice, and the loop below then draws nothing.
    if (menu.isEmpty()) Text("Tidak ada menu.", Modifier.padding(CommonUiDimens.spacingMd))
    menu.forEach { m ->
        Row(Modifier.fillMaxWidth().clickable { onNavigate(NavigationItem(m.title, m.ikon)) }.padding(CommonUiDimens.spacingSm),
            verticalAlignment = Alignment.CenterVertically) {
            Icon(m.ikon, contentDescription = null)
            Text(m.title, Modifier.padding(start = 8.dp).weight(1f))
            Text(m.bagian.title, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/** Palet pencarian beranda: menu dan barang. */
@Composable
fun PencarianPintarSection(onDismiss: () -> Unit, onNavigate: (NavigationItem) -> Unit) {
    Column(Modifier.fillMaxSize().padding(CommonUiDimens.spacingMd), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // The back arrow calls onDismiss, which closes the palette.
        JudulSubLayar("Pencarian", onDismiss)
        PencarianBarangHome()
    }
}

/** Pintasan beranda ke bagian utama yang ada. */
@Composable
fun HomeShortcutGrid(
    sessionManager: SessionManager,
    onNavigate: (String) -> Unit,
    wide: Boolean,
    hak: HakAksesEntity,
    onShowMessage: (String, ToastLevel) -> Unit,
    isPhoneLandscape: Boolean,
    onOpenSubScreen: (String) -> Unit,
) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // One button per main section except Home. The click passes the section title, not the
        // item.
        bagianUtama.filter { it.first != NavigationItem.Home }.forEach { (item, _) ->
            CustomButton(item.title, onClick = { onNavigate(item.title) }, icon = item.icon, fillMaxWidth = false)
        }
    }
}

// Warna dan bentuk daftar notifikasi beranda.
internal val ErrorColor = Color(0xFFD32F2F)
/**
 * Orange700 also colours the stock and PPOB badges in the header above.
 */
internal val Orange700 = Color(0xFFF57C00)
internal val Teal600 = Color(0xFF00897B)
internal val Slate900 = Color(0xFF0F172A)
internal val Slate500 = Color(0xFF64748B)
internal val BorderColor = Color(0xFFCBD5E1)
internal val Surface = Color.White

internal object PosComponentShapes {
    val indicatorDot = CircleShape
    /**
     * RoundedCornerShape(50) rounds each corner by 50 percent of the shorter side, giving a pill
     * shape at any size.
     */
    val statusPill = RoundedCornerShape(50)
}

/** Ikon notifikasi; tanpa ikon memakai lonceng. */
internal fun notificationIcon(icon: ImageVector?): ImageVector = icon ?: Icons.Default.Notifications

@Composable
internal fun KasirText(
    text: String,
    modifier: Modifier = Modifier,
    style: TextStyle = MaterialTheme.typography.bodyMedium,
    color: Color = Color.Unspecified,
    fontWeight: FontWeight? = null,
) {
    // Color.Unspecified and a null fontWeight leave colour and weight to the style, so callers
    // override only what they pass.
    Text(text, modifier, color = color, style = style, fontWeight = fontWeight)
}

@Composable
internal fun KasirIcon(imageVector: ImageVector, contentDescription: String?, tint: Color, modifier: Modifier = Modifier) {
    // Unlike Icon, this wrapper requires a tint.
    Icon(imageVector, contentDescription, modifier, tint)
}

@Composable
internal fun PosHoverTextButton(label: String, onClick: () -> Unit, compact: Boolean = false) {
    // Compact mode keeps only 8dp of horizontal padding and none vertically. Otherwise the
    // Material default text button padding is used.
    TextButton(onClick = onClick, contentPadding = if (compact) androidx.compose.foundation.layout.PaddingValues(horizontal = 8.dp) else androidx.compose.material3.ButtonDefaults.TextButtonContentPadding) {
        Text(label, style = MaterialTheme.typography.labelMedium)
    }
}
