/*
 * Builds the Transaksi section: a grid of transaction menu entries filtered by permission, plus
 * the routing that opens the chosen entry. TransaksiSection holds one piece of state, the name of
 * the open inline sub-screen (null shows the grid). That value drives the back handler, the
 * AppState flag and the AnimatedContent swap rendered by TransaksiContent. A grid tap or a title
 * from MenuRequest goes through onTransaksiSelected. Penjualan opens its own window; every other
 * entry opens as a document tab when DocTabs is enabled, and otherwise is pushed as a full-screen
 * Voyager screen or shown inline, depending on the entry and the layout. The displayed title is
 * the route key throughout, so the strings in the menu list, onTransaksiSelected and
 * TransaksiContent must match exactly.
 */
package snr.keikopos.feature.sections

import snr.keikopos.pastikanKoin
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.data.SessionManager
import snr.keikopos.feature.NavigationItem
import snr.keikopos.feature.produksi.ProductionLabels
import snr.keikopos.global.AppState
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.util.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Assignment
import androidx.compose.material.icons.automirrored.filled.CallSplit
import androidx.compose.material.icons.automirrored.filled.FactCheck
import androidx.compose.material.icons.automirrored.filled.NoteAdd
import androidx.compose.material.icons.automirrored.outlined.ReceiptLong
import androidx.compose.material.icons.automirrored.outlined.Redo
import androidx.compose.material.icons.automirrored.outlined.Undo
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.Assessment
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PointOfSale
import androidx.compose.material.icons.filled.PrecisionManufacturing
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material.icons.outlined.AttachMoney
import androidx.compose.material.icons.outlined.Receipt
import androidx.compose.material.icons.outlined.RequestQuote
import androidx.compose.material.icons.outlined.Wallet
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.db.entities.hasPermission
import snr.keikopos.feature.sections.home_android.KonteksMenu
import snr.keikopos.feature.sections.home_android.MenuAndroidGrid
import snr.keikopos.feature.sections.home_android.MenuEntriAndroid
import snr.keikopos.feature.sections.home_android.sorotanSering
import snr.keikopos.feature.sections.home_android.tampilMenu
import snr.keikopos.feature.sections.home_android.warnaKartuMenu
import snr.keikopos.global.menuColumns
import snr.keikopos.global.menuVerticalSpacing
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.automirrored.outlined.ArrowBackIos
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.Navigator
import snr.keikopos.desktop.PenjualanWindowManager
import snr.keikopos.feature.akuntansi.jurnal.JurnalTransaksiScreen
import snr.keikopos.feature.akuntansi.jurnal.JurnalUmumFullScreenBinding
import snr.keikopos.feature.akuntansi.pajak.SetorPajakFullScreenBinding
import snr.keikopos.feature.akuntansi.pajak.SetorPajakScreen
import snr.keikopos.feature.laporan.stock.ui.StokPerSupplierFullScreenBinding
import snr.keikopos.feature.laporan.stock.ui.StokPerSupplierScreen
import snr.keikopos.feature.produksi.SPKFullScreenBinding
import snr.keikopos.feature.produksi.SPKScreen
import snr.keikopos.feature.tabs.DocTabs
import snr.keikopos.feature.transaksi.biaya_operasional.BiayaOperasionalFullScreenBinding
import snr.keikopos.feature.transaksi.biaya_operasional.BiayaOperasionalScreen
import snr.keikopos.feature.transaksi.bilyet_giro.BilyetGiroFullScreenBinding
import snr.keikopos.feature.transaksi.bilyet_giro.BilyetGiroScreen
import snr.keikopos.feature.transaksi.kas_keluar.KasKeluarFullScreenBinding
import snr.keikopos.feature.transaksi.kas_keluar.KasKeluarScreen
import snr.keikopos.feature.transaksi.kas_keluar.KasMasukFullScreenBinding
import snr.keikopos.feature.transaksi.kas_keluar.KasMasukScreen
import snr.keikopos.feature.transaksi.pecah_stock.PecahStockFullScreenBinding
import snr.keikopos.feature.transaksi.pecah_stock.PecahStockScreen
import snr.keikopos.feature.transaksi.pembelian.PembelianFullScreenBinding
import snr.keikopos.feature.transaksi.pembelian.PembelianScreen
import snr.keikopos.feature.transaksi.penggajian.KaryawanHubFullScreenBinding
import snr.keikopos.feature.transaksi.penggajian.KaryawanHubScreen
import snr.keikopos.feature.transaksi.penjualan.SalesOrderFullScreenBinding
import snr.keikopos.feature.transaksi.penjualan.SalesOrderScreen
import snr.keikopos.feature.transaksi.resep.ResepFullScreenBinding
import snr.keikopos.feature.transaksi.resep.ResepScreen
import snr.keikopos.feature.akuntansi.jurnal.ProsesJurnalFullScreenBinding
import snr.keikopos.feature.akuntansi.jurnal.ProsesJurnalScreen
import snr.keikopos.feature.transaksi.expedisi.ExpedisiFullScreenBinding
import snr.keikopos.feature.transaksi.expedisi.ExpedisiScreen
import snr.keikopos.feature.transaksi.pembayaran_hutang.PembayaranHutangFullScreenBinding
import snr.keikopos.feature.transaksi.pembayaran_hutang.PembayaranHutangScreen
import snr.keikopos.feature.transaksi.penerimaan_piutang.PenerimaanPiutangFullScreenBinding
import snr.keikopos.feature.transaksi.penerimaan_piutang.PenerimaanPiutangScreen
import snr.keikopos.feature.transaksi.resto.RestoOrderWindowLauncher
import snr.keikopos.feature.transaksi.resto.ReservasiFullScreenBinding
import snr.keikopos.feature.transaksi.resto.ReservasiScreen
import snr.keikopos.feature.transaksi.resto.StockUsageFullScreenBinding
import snr.keikopos.feature.transaksi.resto.StockUsageScreen
import snr.keikopos.feature.transaksi.returbeli.ReturBeliFullScreenBinding
import snr.keikopos.feature.transaksi.returbeli.ReturBeliScreen
import snr.keikopos.feature.transaksi.returjual.ReturJualFullScreenBinding
import snr.keikopos.feature.transaksi.returjual.ReturJualScreen
import snr.keikopos.feature.transaksi.service_ticket.DiagnostikFullScreenBinding
import snr.keikopos.feature.transaksi.service_ticket.DiagnostikScreen
import snr.keikopos.feature.transaksi.service_ticket.ReminderServisFullScreenBinding
import snr.keikopos.feature.transaksi.service_ticket.ReminderServisScreen
import snr.keikopos.feature.transaksi.service_ticket.ServiceDashboardFullScreenBinding
import snr.keikopos.feature.transaksi.service_ticket.ServiceDashboardScreen
import snr.keikopos.feature.transaksi.service_ticket.ServiceHistoryFullScreenBinding
import snr.keikopos.feature.transaksi.service_ticket.ServiceHistoryScreen
import snr.keikopos.feature.transaksi.service_ticket.ServiceTicketFullScreenBinding
import snr.keikopos.feature.transaksi.service_ticket.ServiceTicketScreen
import snr.keikopos.feature.transaksi.stock_opname.StockOpnameFullScreenBinding
import snr.keikopos.feature.transaksi.stock_opname.StockOpnameScreen
import snr.keikopos.feature.transaksi.transfer_stock.TransferStockFullScreenBinding
import snr.keikopos.feature.transaksi.transfer_stock.TransferStockScreen
import snr.keikopos.feature.transaksi.uang_muka_supplier.UangMukaSupplierFullScreenBinding
import snr.keikopos.feature.transaksi.uang_muka_supplier.UangMukaSupplierScreen
import snr.keikopos.global.CommonGradientBackgroundAdaptive
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.MenuCard
import snr.keikopos.models.BeliDetailModel

/**
 * Entry composable for the section; the grid and every inline sub-screen share the one
 * currentSubScreen state created here, which survives recomposition but starts again at the grid
 * when the section re-enters composition.
 */
@Composable
fun TransaksiSection(sessionManager: SessionManager) {
    // Layar Transfer memakai view model dari Koin.
    remember { pastikanKoin() }
    // Holds the title of the inline sub-screen, or null for the menu grid; non-null values come
    // only from onTransaksiSelected (through bukaLayar on wide layouts, or its final branch), and
    // null comes from each sub-screen's back action or the back handler.
    val currentSubScreen = remember { mutableStateOf<String?>(null) }

    // Back lokal di bawah stack navigator -> kembali ke Beranda Transaksi, bukan keluar aplikasi.
    BackHandler(enabled = subScreenOf(currentSubScreen) != null) { setSubScreen(currentSubScreen, null) }

    // Tandai di AppState apakah Transaksi sedang membuka sub-screen.
    LaunchedEffect(subScreenOf(currentSubScreen)) {
        // Keyed on the sub-screen name, so the flag is rewritten on every open, close and switch
        // between sub-screens, not only when the section first appears.
        AppState.setSubScreenOpen(subScreenOf(currentSubScreen) != null)
    }

    // May be null when no company is loaded, in which case ProductionLabels.get receives a null
    // business type.
    val session = sessionManager.currentPerusahaan
    // Supplies the production entry's title, which is itself a route; the router and
    // TransaksiContent get this value, and the grid derives its own from the same business type,
    // so all three see the same production title.
    val labels = ProductionLabels.get(session?.tipeUsaha)
    // currentOrThrow throws if this composable sits outside a Voyager Navigator; the navigator is
    // needed by the full-screen push paths.
    val navigator = LocalNavigator.currentOrThrow
    // A single router for grid taps and external menu requests; it closes over the session,
    // navigator, labels and sub-screen state, so callers pass only the selected title.
    val openSubMenu: (String) -> Unit = { onTransaksiSelected(sessionManager, navigator, labels, currentSubScreen, it) }

    // Buka menu yang diminta dari luar section ini, bila ada.
    val menuRequest = MenuRequest.pending
    // Reruns whenever the pending request changes; if MenuRequest.ambil returns a title for
    // NavigationItem.Transaksi, that title is routed exactly like a grid tap, and a null result
    // does nothing.
    LaunchedEffect(menuRequest) {
        MenuRequest.ambil(NavigationItem.Transaksi)?.let { openSubMenu(it) }
    }

    // The padding is applied to the animated container itself, so it stays fixed while the content
    // inside slides.
    val boxModifier = Modifier.padding(top = CommonUiDimens.topPadding)

    // The sub-screen name is the animation target. Each piece of content receives the value it was
    // created for, so the outgoing screen keeps rendering its own name while the transition from
    // transitionFor plays.
    AnimatedContent(
        targetState = subScreenOf(currentSubScreen),
        modifier = boxModifier,
        transitionSpec = { transitionFor(this) },
        label = "TransaksiNav"
    ) { subScreen ->
        TransaksiContent(sessionManager, openSubMenu, labels, currentSubScreen, subScreen)
    }
}

// Grid menu Transaksi: entri difilter menurut hak akses dan visibilitas,
// lalu ditampilkan sebagai grid Android atau grid adaptif.
@Composable
private fun TransaksiMenuGrid(
    sessionManager: SessionManager,
    onNavigate: (String) -> Unit
) {
    // With null rights every hasPermission check below falls back to false, which hides all
    // entries except Purchase Order.
    val hak = sessionManager.currentHakAkses
    // Read from the theme so a theme change yields a new colour, which is a remember key and
    // rebuilds the card colours.
    val baseTextColor = MaterialTheme.colorScheme.onSurface
    val labels = ProductionLabels.get(sessionManager.currentPerusahaan?.tipeUsaha)
    val tipeUsaha = sessionManager.currentPerusahaan?.tipeUsaha
    
    val repository = LocalRepositorySwitcher.current
    // Starts at 0 until the fetch below finishes; because it is a remember key, the list is first
    // built with 0 locations and rebuilt and re-filtered when the real count arrives, e.g. 0 then
    // 3.
    var jumlahLokasi by remember { mutableStateOf(0) }
    
    // Fetch lokasi count for menu visibility filtering
    LaunchedEffect(Unit) {
        // Runs once per time the grid enters composition and keeps only the list size; the grid
        // leaves composition when an inline sub-screen opens, so returning to it fetches again.
        jumlahLokasi = repository.lokasiRepository.getLokasiList().size
    }
    
    // Bangun konteks visibilitas menu
    val konteks = KonteksMenu(
        tipeUsaha,
        jumlahLokasi
    )
    
    // The keys cover every input of the list: labels and konteks are rebuilt each composition but
    // only from tipeUsaha and jumlahLokasi, both keys. Access filtering runs first, then
    // tampilMenu decides per title, so an entry appears only when both pass.
    val menuItems = remember(hak, tipeUsaha, baseTextColor, jumlahLokasi) {
        // This order is the order handed to both grids. Each title is also a route that must match
        // a branch in onTransaksiSelected. Transfer is gated by the Penggunaan permission, the
        // same one used by Penggunaan Stok. The production entry takes its title and subtitle from
        // labels but its colour from the fixed name SPK.
        listOf(
            TransaksiMenuItem("Penjualan", "Jual barang ke pelanggan.", Icons.Default.PointOfSale, listOf("POS", "Kasir"), warnaKartuMenu(NavigationItem.Transaksi, "Penjualan", baseTextColor), hak?.hasPermission("Penjualan") ?: false),
            TransaksiMenuItem("Sales Order", "Pesanan pelanggan (SO).", Icons.AutoMirrored.Filled.Assignment, listOf("SO", "Pesanan"), warnaKartuMenu(NavigationItem.Transaksi, "Sales Order", baseTextColor), hak?.hasPermission("SalesOrder") ?: false),
            TransaksiMenuItem("Pembelian", "Terima barang supplier.", Icons.Default.ShoppingCart, listOf("PO", "Stok"), warnaKartuMenu(NavigationItem.Transaksi, "Pembelian", baseTextColor), hak?.hasPermission("Pembelian") ?: false),
            // Purchase Order: tampil bila hak belum ada atau punya izin LSStokStatus.
            TransaksiMenuItem("Purchase Order", "Susun PO dari stok supplier.", Icons.AutoMirrored.Filled.Assignment, listOf("PO", "Pesan"), warnaKartuMenu(NavigationItem.Transaksi, "Purchase Order", baseTextColor), hak == null || hak.hasPermission("LSStokStatus")),
            TransaksiMenuItem("Retur Jual", "Retur barang customer.", Icons.AutoMirrored.Outlined.Undo, listOf("RJL"), warnaKartuMenu(NavigationItem.Transaksi, "Retur Jual", baseTextColor), hak?.hasPermission("ReturJual") ?: false),
            TransaksiMenuItem("Karyawan", "Gaji, kas bon, pelunasan gaji.", Icons.Default.Person, listOf("Gaji", "Kas Bon"), warnaKartuMenu(NavigationItem.Transaksi, "Karyawan", baseTextColor), hak?.hasPermission("Gaji") ?: false),
            TransaksiMenuItem("Retur Beli", "Retur barang ke supplier.", Icons.AutoMirrored.Outlined.Redo, listOf("RBL"), warnaKartuMenu(NavigationItem.Transaksi, "Retur Beli", baseTextColor), hak?.hasPermission("ReturBeli") ?: false),
            TransaksiMenuItem("Uang Muka Supplier", "DP / termin ke supplier.", Icons.Default.Payments, listOf("DP", "Termin"), warnaKartuMenu(NavigationItem.Transaksi, "Uang Muka Supplier", baseTextColor), hak?.hasPermission("UangMukaSupplier") ?: false),
            TransaksiMenuItem("Expedisi", "Expedisi & ongkir.", Icons.Default.LocalShipping, listOf("EXP"), warnaKartuMenu(NavigationItem.Transaksi, "Expedisi", baseTextColor), hak?.hasPermission("Expedisi") ?: false),
            TransaksiMenuItem("Bilyet Giro", "Kelola data Bilyet Giro.", Icons.AutoMirrored.Outlined.ReceiptLong, listOf("BG"), warnaKartuMenu(NavigationItem.Transaksi, "Bilyet Giro", baseTextColor), hak?.hasPermission("BilyetGiro") ?: false),
            TransaksiMenuItem("Piutang", "Tagihan piutang customer.", Icons.AutoMirrored.Outlined.ReceiptLong, listOf("A/R"), warnaKartuMenu(NavigationItem.Transaksi, "Piutang", baseTextColor), hak?.hasPermission("Piutang") ?: false),
            TransaksiMenuItem("Hutang", "Hutang ke supplier.", Icons.Outlined.RequestQuote, listOf("A/P"), warnaKartuMenu(NavigationItem.Transaksi, "Hutang", baseTextColor), hak?.hasPermission("Hutang") ?: false),
            TransaksiMenuItem("Transfer", "Pindah stok antar lokasi.", Icons.Default.SwapHoriz, listOf("WHS"), warnaKartuMenu(NavigationItem.Transaksi, "Transfer", baseTextColor), hak?.hasPermission("Penggunaan") ?: false),
            TransaksiMenuItem("Pecah Stok", "Konversi 1 barang jadi banyak.", Icons.AutoMirrored.Filled.CallSplit, listOf("Konversi"), warnaKartuMenu(NavigationItem.Transaksi, "Pecah Stok", baseTextColor), hak?.hasPermission("PecahStock") ?: false),
            TransaksiMenuItem("Stock Opname", "Sesuaikan stok fisik.", Icons.Default.Inventory, listOf("Adj"), warnaKartuMenu(NavigationItem.Transaksi, "Stock Opname", baseTextColor), hak?.hasPermission("Penyesuaian") ?: false),
            TransaksiMenuItem("By Operasional", "Biaya rutin operasional.", Icons.Outlined.Receipt, listOf("Ops"), warnaKartuMenu(NavigationItem.Transaksi, "By Operasional", baseTextColor), hak?.hasPermission("ByOperasional") ?: false),
            TransaksiMenuItem("Kas Keluar", "Pencatatan pengeluaran kas.", Icons.Outlined.AttachMoney, listOf("KK"), warnaKartuMenu(NavigationItem.Transaksi, "Kas Keluar", baseTextColor), hak?.hasPermission("KasKeluar") ?: false),
            TransaksiMenuItem("Kas Masuk", "Pencatatan penerimaan kas.", Icons.Outlined.Wallet, listOf("KM"), warnaKartuMenu(NavigationItem.Transaksi, "Kas Masuk", baseTextColor), hak?.hasPermission("KasMasuk") ?: false),
            // Jurnal Umum: double-entry manual
            TransaksiMenuItem("Jurnal Umum", "Jurnal manual (double-entry).", Icons.AutoMirrored.Filled.NoteAdd, listOf("Acc", "Jurnal"), warnaKartuMenu(NavigationItem.Transaksi, "Jurnal Umum", baseTextColor), hak?.hasPermission("JurnalUmum") ?: false),
            // Proses Jurnal: generate jurnal otomatis
            TransaksiMenuItem("Proses Jurnal", "Proses jurnal otomatis.", Icons.AutoMirrored.Filled.NoteAdd, listOf("Acc", "Auto"), warnaKartuMenu(NavigationItem.Transaksi, "Proses Jurnal", baseTextColor), hak?.hasPermission("ProsesJurnal") ?: false),
            // Setor Pajak: kewajiban masa + setoran pajak
            TransaksiMenuItem("Setor Pajak", "Kewajiban masa + setoran pajak.", Icons.Default.AccountBalance, listOf("Acc", "Pajak"), warnaKartuMenu(NavigationItem.Transaksi, "Setor Pajak", baseTextColor), hak?.hasPermission("SetorPajak") ?: false),
            TransaksiMenuItem("Penggunaan Stok", "Stok terpakai harian.", Icons.Default.Inventory, listOf("Stok", "Used"), warnaKartuMenu(NavigationItem.Transaksi, "Penggunaan Stok", baseTextColor), hak?.hasPermission("Penggunaan") ?: false),
            // Reservasi — kelola reservasi meja restoran
            TransaksiMenuItem("Reservasi", "Kelola reservasi meja restoran.", Icons.Default.Inventory, listOf("Reservasi"), warnaKartuMenu(NavigationItem.Transaksi, "Reservasi", baseTextColor), hak?.hasPermission("Reservasi") ?: false),
            // Label dinamis sesuai Tipe Usaha
            TransaksiMenuItem(labels.menuProduksi, labels.subtitle, Icons.Default.PrecisionManufacturing, listOf("Prod"), warnaKartuMenu(NavigationItem.Transaksi, "SPK", baseTextColor), hak?.hasPermission("SPK") ?: false),
            TransaksiMenuItem("Tiket Servis", "Tiket servis perangkat.", Icons.Default.Build, listOf("Servis"), warnaKartuMenu(NavigationItem.Transaksi, "Tiket Servis", baseTextColor), hak?.hasPermission("ServiceTicket") ?: false),
            TransaksiMenuItem("Diagnostik", "Checklist pemeriksaan servis.", Icons.AutoMirrored.Filled.FactCheck, listOf("Servis"), warnaKartuMenu(NavigationItem.Transaksi, "Diagnostik", baseTextColor), hak?.hasPermission("Diagnostik") ?: false),
            TransaksiMenuItem("Riwayat Servis", "Riwayat & biaya per device.", Icons.Default.History, listOf("Servis"), warnaKartuMenu(NavigationItem.Transaksi, "Riwayat Servis", baseTextColor), hak?.hasPermission("ServiceTicket") ?: false),
            TransaksiMenuItem("Dashboard Servis", "Antrian tiket per status.", Icons.Default.Assessment, listOf("Servis"), warnaKartuMenu(NavigationItem.Transaksi, "Dashboard Servis", baseTextColor), hak?.hasPermission("ServiceTicket") ?: false),
            TransaksiMenuItem("Reminder Servis", "Jadwal servis berkala.", Icons.Default.Notifications, listOf("Servis"), warnaKartuMenu(NavigationItem.Transaksi, "Reminder Servis", baseTextColor), hak?.hasPermission("ServiceTicket") ?: false),
            // Resep dokter & etiket (apotek)
            TransaksiMenuItem("Resep", "Resep dokter & etiket.", Icons.AutoMirrored.Outlined.ReceiptLong, listOf("Rsp", "Apotek"), warnaKartuMenu(NavigationItem.Transaksi, "Resep", baseTextColor), hak?.hasPermission("Resep") ?: false)
        ).filter { it.hasAccess }.filter { item -> tampilMenu(NavigationItem.Transaksi, item.title, labels, konteks) }
    }

    // Narrow Android screens get the Android grid and return here; every other layout falls
    // through to the lazy grid below.
    if (CommonUiDimens.isAndroid() && !CommonUiDimens.isWideScreen()) {
        // Only title, description, icon and color are carried over. badges and hasAccess are not
        // part of the Android entry.
        val entri = menuItems.map { MenuEntriAndroid(it.title, it.description, it.icon, it.color) }
        // Recomputed only when the remembered list is rebuilt; sorotanSering receives just the
        // titles.
        val sorotan = remember(menuItems) { sorotanSering(menuItems.map { it.title }) }
        // A tap reports the title, which titleToRoute passes through unchanged to onNavigate.
        MenuAndroidGrid(entri = entri, onClick = { title -> onNavigate(titleToRoute(title)) }, sorotan = sorotan)
        return
    }

    // Adaptive cells have a minimum width of 240 dp on wide screens and 160 dp otherwise, and
    // menuColumns receives the chosen cells.
    val columns = if (CommonUiDimens.isAndroid() && !CommonUiDimens.isWideScreen()) GridCells.Fixed(3) else GridCells.Adaptive(if (CommonUiDimens.isWideScreen()) 240.dp else 160.dp)

    LazyVerticalGrid(
        columns = menuColumns(columns),
        contentPadding = PaddingValues(vertical = CommonUiDimens.spacingXXs),
        horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd),
        verticalArrangement = Arrangement.spacedBy(menuVerticalSpacing(CommonUiDimens.spacingMd))
    ) {
        // Badges reach the screen only on this path, because the Android entries carry none.
        items(menuItems) { item ->
            MenuCard(title = item.title, description = item.description, icon = item.icon, color = item.color, onClick = { onNavigate(titleToRoute(item.title)) }, badges = item.badges)
        }
    }
}

/**
 * One grid card: the title doubles as the route, badges are the short tags shown on the card, and
 * hasAccess is the precomputed permission result used only to filter the list.
 */
data class TransaksiMenuItem(val title: String, val description: String, val icon: androidx.compose.ui.graphics.vector.ImageVector, val badges: List<String>, val color: Color, val hasAccess: Boolean)

// Sub-screen yang sedang terbuka di Beranda Transaksi (null = grid menu).
private fun subScreenOf(currentSubScreen: MutableState<String?>): String? = currentSubScreen.value

/**
 * Writing this state recomposes TransaksiSection, and the AnimatedContent target, the back
 * handler's enabled flag and the AppState effect all follow from this one value.
 */
private fun setSubScreen(currentSubScreen: MutableState<String?>, s: String?) {
    currentSubScreen.value = s
}

// The grid reports the displayed title, and the title is the route onTransaksiSelected matches.
private fun titleToRoute(title: String): String = title

// Tutup tab dokumen milik [key] (isi tab menerima key tab, bukan id-nya).
private fun tutupTab(key: String) {
    // Looks the tab up by key and closes it by id; only the first match is closed, and with no
    // open tab for the key nothing happens.
    DocTabs.openTabs.firstOrNull { it.key == key }?.let { DocTabs.close(it.id) }
}

/**
 * Wraps tab content in the adaptive gradient background, filling the whole tab; only the tab paths
 * in onTransaksiSelected use it, and the Penggunaan Stok tab does not.
 */
@Composable
private fun Latar(isi: @Composable () -> Unit) {
    // tabTag is set to true for every tab body built through this wrapper.
    CommonGradientBackgroundAdaptive(tabTag = true, modifier = Modifier.fillMaxSize()) { isi() }
}

/**
 * Header row with the back button and title, then a full-width card whose body comes from
 * placeholderBody for the same title.
 */
@Composable
private fun PlaceholderTransaksiScreen(title: String, onBack: () -> Unit) {
    Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // onBack is the caller's exit: the inline path clears the sub-screen, and the tab path
            // closes that tab.
            CustomIconButton(
                icon = Icons.AutoMirrored.Outlined.ArrowBackIos,
                onClick = onBack,
                tooltip = "Kembali",
                tint = MaterialTheme.colorScheme.primary,
            )
            Text(title, style = MaterialTheme.typography.titleLarge)
        }
        Spacer(Modifier.height(CommonUiDimens.spacingSm))
        // The card spans the full width and shows the same placeholder notice for any title.
        CommonSurfaceCard(modifier = Modifier.fillMaxWidth()) {
            placeholderBody(title)
        }
    }
}

// Tab content: shows the placeholder screen; going back closes the tab.
@Composable
private fun TransaksiSubScreenTab(screen: String, key: String) {
    // The screen string only sets the shown title; back closes the tab opened under this key.
    PlaceholderTransaksiScreen(screen) { tutupTab(key) }
}

/**
 * Public composable that shows the in-progress notice with the given title inserted into the
 * sentence.
 */
@Composable
fun placeholderBody(title: String) {
    Text(
        text = "Fitur $title sedang dalam proses implementasi.",
        style = MaterialTheme.typography.bodyMedium
    )
}

/**
 * The direction comes from the target alone. A non-null target (opening, or switching between
 * sub-screens) brings new content up from below, starting at an offset of its full height, while
 * the old content slides up and out. A null target, going back to the grid, reverses both. For 800
 * px content the new screen starts at y=800 while the grid leaves toward y=-800, both fading.
 */
private fun transitionFor(scope: AnimatedContentTransitionScope<String?>): ContentTransform =
    if (scope.targetState != null) {
        (slideInVertically { it } + fadeIn()) togetherWith (slideOutVertically { -it } + fadeOut())
    } else {
        (slideInVertically { -it } + fadeIn()) togetherWith (slideOutVertically { it } + fadeOut())
    }

/**
 * Chooses the content for one sub-screen name: null is the grid, each listed title is a real
 * screen filling the box, and anything else falls to the placeholder.
 */
@Composable
private fun AnimatedContentScope.TransaksiContent(
    sessionManager: SessionManager,
    bukaMenu: (String) -> Unit,
    labels: ProductionLabels,
    currentSubScreen: MutableState<String?>,
    screenName: String?
) {
    // Branches are compared by string equality from top to bottom, so labels.menuProduksi is
    // checked only after the fixed titles above it.
    when (screenName) {
        // bukaMenu is the section's router, so a grid tap goes through onTransaksiSelected, which
        // may set the state that selects one of the branches below.
        null -> TransaksiMenuGrid(sessionManager, bukaMenu)
        "By Operasional" -> Box(Modifier.fillMaxSize()) {
            // Every back action sets the state to null. transitionFor treats a null target
            // as going back and plays the reverse slide, so the grid enters from above.
            BiayaOperasionalScreen { setSubScreen(currentSubScreen, null) }
        }
        "Kas Keluar" -> Box(Modifier.fillMaxSize()) {
            KasKeluarScreen({ setSubScreen(currentSubScreen, null) })
        }
        "Kas Masuk" -> Box(Modifier.fillMaxSize()) {
            KasMasukScreen({ setSubScreen(currentSubScreen, null) })
        }
        "Transfer" -> Box(Modifier.fillMaxSize()) {
            TransferStockScreen { setSubScreen(currentSubScreen, null) }
        }
        "Pecah Stok" -> Box(Modifier.fillMaxSize()) {
            PecahStockScreen { setSubScreen(currentSubScreen, null) }
        }
        "Stock Opname" -> Box(Modifier.fillMaxSize()) {
            StockOpnameScreen({ setSubScreen(currentSubScreen, null) })
        }
        "Jurnal Umum" -> Box(Modifier.fillMaxSize()) {
            JurnalTransaksiScreen { setSubScreen(currentSubScreen, null) }
        }
        "Piutang" -> Box(Modifier.fillMaxSize()) {
            PenerimaanPiutangScreen({ setSubScreen(currentSubScreen, null) })
        }
        "Hutang" -> Box(Modifier.fillMaxSize()) {
            PembayaranHutangScreen({ setSubScreen(currentSubScreen, null) })
        }
        "Proses Jurnal" -> Box(Modifier.fillMaxSize()) {
            ProsesJurnalScreen { setSubScreen(currentSubScreen, null) }
        }
        "Expedisi" -> Box(Modifier.fillMaxSize()) {
            ExpedisiScreen { setSubScreen(currentSubScreen, null) }
        }
        // Matches whatever title ProductionLabels gives for the current business type; bukaLayar
        // stores that same title, so the inline SPK screen is found even though the title varies.
        labels.menuProduksi -> Box(Modifier.fillMaxSize()) {
            SPKScreen { setSubScreen(currentSubScreen, null) }
        }
        "Tiket Servis" -> Box(Modifier.fillMaxSize()) {
            ServiceTicketScreen({ setSubScreen(currentSubScreen, null) })
        }
        "Diagnostik" -> Box(Modifier.fillMaxSize()) {
            DiagnostikScreen({ setSubScreen(currentSubScreen, null) })
        }
        "Riwayat Servis" -> Box(Modifier.fillMaxSize()) {
            ServiceHistoryScreen({ setSubScreen(currentSubScreen, null) })
        }
        "Dashboard Servis" -> Box(Modifier.fillMaxSize()) {
            ServiceDashboardScreen({ setSubScreen(currentSubScreen, null) })
        }
        "Reminder Servis" -> Box(Modifier.fillMaxSize()) {
            ReminderServisScreen({ setSubScreen(currentSubScreen, null) })
        }
        "Resep" -> Box(Modifier.fillMaxSize()) {
            ResepScreen { setSubScreen(currentSubScreen, null) }
        }
        "Uang Muka Supplier" -> Box(Modifier.fillMaxSize()) {
            UangMukaSupplierScreen { setSubScreen(currentSubScreen, null) }
        }
        "Bilyet Giro" -> Box(Modifier.fillMaxSize()) {
            BilyetGiroScreen { setSubScreen(currentSubScreen, null) }
        }
        "Pembelian" -> Box(Modifier.fillMaxSize()) {
            PembelianScreen({ setSubScreen(currentSubScreen, null) })
        }
        "Purchase Order" -> Box(Modifier.fillMaxSize()) {
            // Inline Purchase Order shows the supplier stock screen with only a back action;
            // turning an order into a Pembelian tab is wired only on the tab path.
            StokPerSupplierScreen({ setSubScreen(currentSubScreen, null) })
        }
        "Retur Jual" -> Box(Modifier.fillMaxSize()) {
            ReturJualScreen { setSubScreen(currentSubScreen, null) }
        }
        "Karyawan" -> Box(Modifier.fillMaxSize()) {
            KaryawanHubScreen { setSubScreen(currentSubScreen, null) }
        }
        "Retur Beli" -> Box(Modifier.fillMaxSize()) {
            ReturBeliScreen { setSubScreen(currentSubScreen, null) }
        }
        "Setor Pajak" -> Box(Modifier.fillMaxSize()) {
            SetorPajakScreen(onBack = { setSubScreen(currentSubScreen, null) })
        }
        else -> Box(Modifier.fillMaxSize()) {
            // screenName is non-null here because null is handled first; a name with no screen of
            // its own, such as one set by the final branch of onTransaksiSelected, shows the
            // placeholder, and back returns to the grid.
            PlaceholderTransaksiScreen(screenName) { setSubScreen(currentSubScreen, null) }
        }
    }
}

/**
 * Buka layar transaksi sebagai tab dokumen ([tab], isinya menerima key tab), layar penuh
 * ([layarPenuh], layar sempit) atau sub-screen di Beranda Transaksi (layar lebar).
 */
private fun bukaLayar(
    useTabs: Boolean,
    isWide: Boolean,
    navigator: Navigator,
    currentSubScreen: MutableState<String?>,
    key: String,
    title: String,
    layarPenuh: () -> Screen,
    tab: @Composable (key: String) -> Unit,
) {
    // The tab setting takes precedence over the layout: with DocTabs enabled every screen routed
    // here opens as a tab, whatever the width.
    if (useTabs) {
        // The tab lambda receives the key, so its back action can close exactly this tab through
        // tutupTab.
        DocTabs.openScreen(key, title, content = tab)
    } else {
        if (!isWide) {
            // layarPenuh is a factory, so the full-screen Screen object is created only on this
            // branch.
            navigator.push(layarPenuh())
        } else {
            // Stores the title, not the key, because TransaksiContent matches titles; Uang Muka
            // Supplier is stored under its title even though its tab key is UangMukaSupplier.
            currentSubScreen.value = title
        }
    }
}

// Routes a chosen transaction menu entry to a document tab, a full-screen destination,
// or the inline sub-screen on wide layouts. In tab mode (desktop) each screen opens as a
// document tab under the same key as before, and its back/close closes that tab.
private fun onTransaksiSelected(sessionManager: SessionManager, navigator: Navigator, labels: ProductionLabels, currentSubScreen: MutableState<String?>, selected: String) {
    // Small tablets in landscape count as narrow here, so they get full-screen pushes even when
    // the screen reports as wide.
    val isWide = CommonUiDimens.isWideScreen() && !AppState.responsiveProfile.isSmallTabletLandscape
    // Read once per selection, so changing the tab setting affects only later selections.
    val useTabs = DocTabs.isEnabled
    // Captured when the entry is selected; the Purchase Order callback below checks these rights,
    // not rights read when the order is placed.
    val hak = sessionManager.currentHakAkses
    val s = selected
    // A missing company or business type is treated as not F&B and takes the general sales path.
    val fnb = sessionManager.currentPerusahaan?.tipeUsaha == "F&B"
    // fnb is true only for the exact string F&B; any other business type string opens the general
    // sales window.
    if (s == "Penjualan") {
        // Sales ignores both the tab setting and the wide layout: it opens a separate window
        // (F&B: the restaurant order window).
        if (fnb) RestoOrderWindowLauncher.openWindow() else PenjualanWindowManager.openWindow()
    } else if (s == "Sales Order") {
        // Sales Order has no inline form: without tabs it always pushes the full-screen screen,
        // even on wide layouts.
        if (useTabs) {
            // Opened under the key SalesOrder with the title Sales Order; its back action closes
            // this tab through its own key.
            DocTabs.openScreen("SalesOrder", "Sales Order") { key -> Latar { SalesOrderScreen(onBack = { tutupTab(key) }) } }
        } else {
            // push adds a new binding to the navigator stack on each selection.
            navigator.push(SalesOrderFullScreenBinding())
        }
    } else if (s == "Pembelian") {
        // Each bukaLayar call pairs a fixed tab key with the menu title; the key, not the title,
        // identifies the tab, and the title is what an inline sub-screen stores.
        bukaLayar(useTabs, isWide, navigator, currentSubScreen, "Pembelian", s, { PembelianFullScreenBinding() }) { key -> Latar { PembelianScreen(onClose = { tutupTab(key) }) } }
    } else if (s == "Purchase Order") {
        // Only this tab path passes onBuatPesanan; the full-screen binding and the inline screen
        // get none.
        bukaLayar(useTabs, isWide, navigator, currentSubScreen, "PurchaseOrder", s, { StokPerSupplierFullScreenBinding() }) { key ->
            Latar {
                // onBuatPesanan receives a supplier and the ordered items as pairs of item and
                // quantity; without the Pembelian permission, or with null rights, the call does
                // nothing.
                StokPerSupplierScreen(onBack = { tutupTab(key) }, onBuatPesanan = { pemasok, dipesan ->
                    // Pesanan diteruskan ke nota pembelian baru (tab Pembelian) bila kasir boleh membeli.
                    if (hak?.hasPermission("Pembelian") == true) {
                        // Each item becomes a purchase line priced at hpp, with subTotal and netto
                        // both equal to hpp times qty, e.g. hpp 2500 and qty 4 give 10000 for
                        // both; the supplier and the lines travel together as a Pair.
                        val pesanan = pemasok to dipesan.map { (b, qty) ->
                            BeliDetailModel(kodeBarang = b.kode, namaBarang = b.nama, satuan = b.satuan, qty = qty, hpp = b.hpp, subTotal = b.hpp * qty, netto = b.hpp * qty)
                        }
                        // Any open Pembelian tab is closed first, then a new one carrying this
                        // order is opened under the same Pembelian key used by the menu entry.
                        tutupTab("Pembelian")
                        // The Purchase Order tab stays open; the new Pembelian tab closes itself
                        // by its own key k.
                        DocTabs.openScreen("Pembelian", "Pembelian") { k -> Latar { PembelianScreen(onClose = { tutupTab(k) }, pesanan = pesanan) } }
                    }
                })
            }
        }
    } else if (s == "Retur Jual") {
        // The remaining bukaLayar calls follow the same pattern and differ only in tab key,
        // full-screen binding and the exit parameter name, which may be onBack, onClose, onDismiss
        // or onPop.
        bukaLayar(useTabs, isWide, navigator, currentSubScreen, "ReturJual", s, { ReturJualFullScreenBinding() }) { key -> Latar { ReturJualScreen(onBack = { tutupTab(key) }) } }
    } else if (s == "Karyawan") {
        bukaLayar(useTabs, isWide, navigator, currentSubScreen, "Karyawan", s, { KaryawanHubFullScreenBinding() }) { key -> Latar { KaryawanHubScreen(onBack = { tutupTab(key) }) } }
    } else if (s == "Retur Beli") {
        bukaLayar(useTabs, isWide, navigator, currentSubScreen, "ReturBeli", s, { ReturBeliFullScreenBinding() }) { key -> Latar { ReturBeliScreen(onBack = { tutupTab(key) }) } }
    } else if (s == "Uang Muka Supplier") {
        bukaLayar(useTabs, isWide, navigator, currentSubScreen, "UangMukaSupplier", s, { UangMukaSupplierFullScreenBinding() }) { key -> Latar { UangMukaSupplierScreen(onBack = { tutupTab(key) }) } }
    } else if (s == "Bilyet Giro") {
        bukaLayar(useTabs, isWide, navigator, currentSubScreen, "BilyetGiro", s, { BilyetGiroFullScreenBinding() }) { key -> Latar { BilyetGiroScreen(onBack = { tutupTab(key) }) } }
    } else if (s == "By Operasional") {
        bukaLayar(useTabs, isWide, navigator, currentSubScreen, "BiayaOperasional", s, { BiayaOperasionalFullScreenBinding() }) { key -> Latar { BiayaOperasionalScreen(onBack = { tutupTab(key) }) } }
    } else if (s == "Kas Keluar") {
        bukaLayar(useTabs, isWide, navigator, currentSubScreen, "KasKeluar", s, { KasKeluarFullScreenBinding() }) { key -> Latar { KasKeluarScreen(onBack = { tutupTab(key) }) } }
    } else if (s == "Kas Masuk") {
        // In the tab, KasMasukScreen's exit is passed as onDismiss, while the inline branch passes
        // it positionally.
        bukaLayar(useTabs, isWide, navigator, currentSubScreen, "KasMasuk", s, { KasMasukFullScreenBinding() }) { key -> Latar { KasMasukScreen(onDismiss = { tutupTab(key) }) } }
    } else if (s == "Transfer") {
        bukaLayar(useTabs, isWide, navigator, currentSubScreen, "Transfer", s, { TransferStockFullScreenBinding() }) { key -> Latar { TransferStockScreen(onBack = { tutupTab(key) }) } }
    } else if (s == "Pecah Stok") {
        bukaLayar(useTabs, isWide, navigator, currentSubScreen, "PecahStok", s, { PecahStockFullScreenBinding() }) { key -> Latar { PecahStockScreen(onBack = { tutupTab(key) }) } }
    } else if (s == "Stock Opname") {
        bukaLayar(useTabs, isWide, navigator, currentSubScreen, "StockOpname", s, { StockOpnameFullScreenBinding() }) { key -> Latar { StockOpnameScreen(onBack = { tutupTab(key) }) } }
    } else if (s == "Jurnal Umum") {
        bukaLayar(useTabs, isWide, navigator, currentSubScreen, "JurnalUmum", s, { JurnalUmumFullScreenBinding() }) { key -> Latar { JurnalTransaksiScreen(onBack = { tutupTab(key) }) } }
    } else if (s == "Setor Pajak") {
        bukaLayar(useTabs, isWide, navigator, currentSubScreen, "SetorPajak", s, { SetorPajakFullScreenBinding() }) { key -> Latar { SetorPajakScreen(onBack = { tutupTab(key) }) } }
    } else if (s == "Penggunaan Stok") {
        // Penggunaan Stok and Reservasi have no case in TransaksiContent; without tabs they always
        // push a full-screen screen, whatever the width.
        if (useTabs) {
            // Unlike the other tabs, this content is not wrapped in Latar.
            DocTabs.openScreen("PenggunaanStok", "Penggunaan Stok") { key -> StockUsageScreen(onBack = { tutupTab(key) }) }
        } else {
            navigator.push(StockUsageFullScreenBinding())
        }
    } else if (s == "Reservasi") {
        if (useTabs) {
            DocTabs.openScreen("Reservasi", "Reservasi") { key -> Latar { ReservasiScreen(onBack = { tutupTab(key) }) } }
        } else {
            navigator.push(ReservasiFullScreenBinding())
        }
    } else if (s == labels.menuProduksi) {
        // Matched by the title from labels but opened under the fixed key SPK; SPKScreen's exit
        // parameter here is onPop.
        bukaLayar(useTabs, isWide, navigator, currentSubScreen, "SPK", s, { SPKFullScreenBinding() }) { key -> Latar { SPKScreen(onPop = { tutupTab(key) }) } }
    } else if (s == "Tiket Servis") {
        bukaLayar(useTabs, isWide, navigator, currentSubScreen, "TiketServis", s, { ServiceTicketFullScreenBinding() }) { key -> Latar { ServiceTicketScreen(onBack = { tutupTab(key) }) } }
    } else if (s == "Diagnostik") {
        bukaLayar(useTabs, isWide, navigator, currentSubScreen, "Diagnostik", s, { DiagnostikFullScreenBinding() }) { key -> Latar { DiagnostikScreen(onBack = { tutupTab(key) }) } }
    } else if (s == "Riwayat Servis") {
        bukaLayar(useTabs, isWide, navigator, currentSubScreen, "RiwayatServis", s, { ServiceHistoryFullScreenBinding() }) { key -> Latar { ServiceHistoryScreen(onBack = { tutupTab(key) }) } }
    } else if (s == "Dashboard Servis") {
        bukaLayar(useTabs, isWide, navigator, currentSubScreen, "DashboardServis", s, { ServiceDashboardFullScreenBinding() }) { key -> Latar { ServiceDashboardScreen(onBack = { tutupTab(key) }) } }
    } else if (s == "Reminder Servis") {
        bukaLayar(useTabs, isWide, navigator, currentSubScreen, "ReminderServis", s, { ReminderServisFullScreenBinding() }) { key -> Latar { ReminderServisScreen(onBack = { tutupTab(key) }) } }
    } else if (s == "Resep") {
        bukaLayar(useTabs, isWide, navigator, currentSubScreen, "Resep", s, { ResepFullScreenBinding() }) { key -> Latar { ResepScreen(onBack = { tutupTab(key) }) } }
    } else if (s == "Piutang") {
        bukaLayar(useTabs, isWide, navigator, currentSubScreen, "Piutang", s, { PenerimaanPiutangFullScreenBinding() }) { key -> Latar { PenerimaanPiutangScreen(onBack = { tutupTab(key) }) } }
    } else if (s == "Hutang") {
        bukaLayar(useTabs, isWide, navigator, currentSubScreen, "Hutang", s, { PembayaranHutangFullScreenBinding() }) { key -> Latar { PembayaranHutangScreen(onBack = { tutupTab(key) }) } }
    } else if (s == "Expedisi") {
        bukaLayar(useTabs, isWide, navigator, currentSubScreen, "Expedisi", s, { ExpedisiFullScreenBinding() }) { key -> Latar { ExpedisiScreen(onBack = { tutupTab(key) }) } }
    } else if (s == "Proses Jurnal") {
        bukaLayar(useTabs, isWide, navigator, currentSubScreen, "ProsesJurnal", s, { ProsesJurnalFullScreenBinding() }) { key -> Latar { ProsesJurnalScreen(onBack = { tutupTab(key) }) } }
    } else if (useTabs) {
        // Entries whose screen is not in the program open the placeholder in a tab of their own.
        DocTabs.openScreen(selected, selected) { key ->
            TransaksiSubScreenTab(selected, key)
        }
    } else {
        // Without tabs, an unmatched title is stored inline whatever the width, and the final
        // branch of TransaksiContent shows the placeholder for it.
        currentSubScreen.value = selected
    }
}
