package snr.keikopos.feature.sections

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

@Composable
fun TransaksiSection(sessionManager: SessionManager) {
    // Null means the Transaksi home; any other value is the open sub-screen key.
    val currentSubScreen = remember { mutableStateOf<String?>(null) }

    // Back lokal di bawah stack navigator -> kembali ke Beranda Transaksi, bukan keluar aplikasi.
    BackHandler(enabled = subScreenOf(currentSubScreen) != null) { setSubScreen(currentSubScreen, null) }

    // Tandai di AppState apakah Transaksi sedang membuka sub-screen.
    LaunchedEffect(subScreenOf(currentSubScreen)) {
        // Keyed on the sub-screen, so the AppState flag follows every open and close.
        AppState.setSubScreenOpen(subScreenOf(currentSubScreen) != null)
    }

    val session = sessionManager.currentPerusahaan
    // With no active session, null is passed as tipeUsaha.
    val labels = ProductionLabels.get(session?.tipeUsaha)
    // Throws if no Voyager navigator is provided above this section.
    val navigator = LocalNavigator.currentOrThrow
    val openSubMenu: (String) -> Unit = { onTransaksiSelected(sessionManager, navigator, labels, currentSubScreen, it) }

    // Buka menu yang diminta dari luar section ini, bila ada.
    val menuRequest = MenuRequest.pending
    // Reading pending as the key restarts this effect whenever a new request arrives. ambil only
    // yields a menu meant for NavigationItem.Transaksi.
    LaunchedEffect(menuRequest) {
        MenuRequest.ambil(NavigationItem.Transaksi)?.let { openSubMenu(it) }
    }

    val boxModifier = Modifier.padding(top = CommonUiDimens.topPadding)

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
    // When hak is null, every permission-gated entry resolves to false and is hidden. Purchase
    // Order is the only exception, because its check accepts a null hak.
    val hak = sessionManager.currentHakAkses
    val baseTextColor = MaterialTheme.colorScheme.onSurface
    // Supplies the production entry's title and subtitle. It is also passed to tampilMenu, so the
    // visibility check sees the same labels as the card.
    val labels = ProductionLabels.get(sessionManager.currentPerusahaan?.tipeUsaha)
    // Null when there is no current perusahaan. It then feeds both the remember key and
    // KonteksMenu as null.
    val tipeUsaha = sessionManager.currentPerusahaan?.tipeUsaha
    
    val repository = LocalRepositorySwitcher.current
    // Starts at 0 until the count arrives. The first frame filters with zero locations, and the
    // list is rebuilt once the count is set.
    var jumlahLokasi by remember { mutableStateOf(0) }
    
    // Fetch lokasi count for menu visibility filtering
    LaunchedEffect(Unit) {
        // Runs once each time this grid enters composition. Locations added while the grid is
        // shown are not counted until it is composed again.
        jumlahLokasi = repository.lokasi.hitungSemuaLokasi()
    }
    
    // Bangun konteks visibilitas menu
    val konteks = KonteksMenu(
        tipeUsaha,
        jumlahLokasi
    )
    
    // The list is rebuilt only when one of these keys changes. labels and konteks are not keys,
    // but both come from tipeUsaha, and konteks also from jumlahLokasi, so the keys still cover
    // them. A theme switch changes baseTextColor, which rebuilds every card color.
    val menuItems = remember(hak, tipeUsaha, baseTextColor, jumlahLokasi) {
        // List order is display order. Permission is filtered first, then tampilMenu, which
        // receives the displayed title. Transfer and Penggunaan Stok share the "Penggunaan"
        // permission. The four servis entries other than Diagnostik share "ServiceTicket".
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

    // Narrow Android screens use MenuAndroidGrid and return here, so the LazyVerticalGrid below
    // only renders on wide screens or non-Android platforms.
    if (CommonUiDimens.isAndroid() && !CommonUiDimens.isWideScreen()) {
        // Only title, description, icon and color are carried over. tags and hasAccess are not
        // part of the Android entry.
        val entri = menuItems.map { MenuEntriAndroid(it.title, it.description, it.icon, it.color) }
        // Recomputed only when the filtered list changes. It sees the same titles, in the same
        // order, as the grid.
        val sorotan = remember(menuItems) { sorotanSering(menuItems.map { it.title }) }
        // The grid reports the clicked title, and the route is derived from that title. The
        // production entry passes its dynamic label rather than "SPK".
        MenuAndroidGrid(entries = entri, onClick = { title -> onNavigate(titleToRoute(title)) }, sorotan = sorotan)
        return
    }

    // Cells are at least 240dp wide on wide screens and 160dp otherwise. For example, a 720dp
    // width holds at most three 240dp cells.
    val columns = if (CommonUiDimens.isAndroid() && !CommonUiDimens.isWideScreen()) GridCells.Fixed(3) else GridCells.Adaptive(if (CommonUiDimens.isWideScreen()) 240.dp else 160.dp)

    LazyVerticalGrid(
        columns = menuColumns(columns),
        contentPadding = PaddingValues(vertical = CommonUiDimens.spacingXXs),
        horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd),
        verticalArrangement = Arrangement.spacedBy(menuVerticalSpacing(CommonUiDimens.spacingMd))
    ) {
        // Each card navigates by its displayed title, the same way the Android grid does.
        items(menuItems) { item ->
            MenuCard(title = item.title, description = item.description, icon = item.icon, color = item.color, onClick = { onNavigate(titleToRoute(item.title)) })
        }
    }
}

/**
 * hasAccess is fixed when the list is built, and entries with false are dropped before display.
 */
data class TransaksiMenuItem(val title: String, val description: String, val icon: androidx.compose.ui.graphics.vector.ImageVector, val tags: List<String>, val color: Color, val hasAccess: Boolean)
