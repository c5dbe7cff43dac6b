/*
 * Builds the navigation for the transaction (transaksi) menu. A chosen label goes to
 * onTransaksiMenuSelected, which opens a DocTabs tab, pushes a full-screen binding on the Voyager
 * navigator, opens a separate sales window, or writes the label into a shared current-sub-screen
 * state. subScreenContent reads that state and maps the same label strings back to screens, so the
 * labels written in one place must match the branches in the other. A sub-screen goes back to the
 * grid by setting the state to null. A tab closes itself by passing its own id to
 * DocTabs.closeScreen. When a sub-screen opens it slides in from below, and when the grid returns
 * it slides in from above.
 */
package snr.sollero.feature.sections

import androidx.compose.runtime.Composable
import snr.sollero.feature.akuntansi.jurnal.JurnalTransaksiScreen
import snr.sollero.feature.akuntansi.jurnal.ProsesJurnalScreen
import snr.sollero.feature.akuntansi.pajak.SetorPajakScreen
import snr.sollero.feature.laporan.stock.ui.StokPerSupplierScreen
import snr.sollero.feature.produksi.SPKScreen
import snr.sollero.feature.tabs.DocTabs
import snr.sollero.feature.transaksi.biaya_operasional.BiayaOperasionalScreen
import snr.sollero.feature.transaksi.bilyet_giro.BilyetGiroScreen
import snr.sollero.feature.transaksi.expedisi.ExpedisiScreen
import snr.sollero.feature.transaksi.kas_keluar.KasKeluarScreen
import snr.sollero.feature.transaksi.kas_keluar.KasMasukScreen
import snr.sollero.feature.transaksi.pecah_stock.PecahStockScreen
import snr.sollero.feature.transaksi.pembayaran_hutang.PembayaranHutangScreen
import snr.sollero.feature.transaksi.pembelian.PembelianScreen
import snr.sollero.feature.transaksi.penerimaan_piutang.PenerimaanPiutangScreen
import snr.sollero.feature.transaksi.penggajian.KaryawanHubScreen
import snr.sollero.feature.transaksi.resep.ResepScreen
import snr.sollero.feature.transaksi.resto.ReservasiScreen
import snr.sollero.feature.transaksi.resto.StockUsageScreen
import snr.sollero.feature.transaksi.returbeli.ReturBeliScreen
import snr.sollero.feature.transaksi.returjual.ReturJualScreen
import snr.sollero.feature.transaksi.service_ticket.DiagnostikScreen
import snr.sollero.feature.transaksi.service_ticket.ReminderServisScreen
import snr.sollero.feature.transaksi.service_ticket.ServiceDashboardScreen
import snr.sollero.feature.transaksi.service_ticket.ServiceHistoryScreen
import snr.sollero.feature.transaksi.service_ticket.ServiceTicketScreen
import snr.sollero.feature.transaksi.stock_opname.StockOpnameScreen
import snr.sollero.feature.transaksi.transfer_stock.TransferStockScreen
import snr.sollero.feature.transaksi.uang_muka_supplier.UangMukaSupplierScreen
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBackIos
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import snr.sollero.global.CommonSurfaceCard
import snr.sollero.global.CommonUiDimens
import snr.sollero.global.CustomIconButton
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.MutableState
import snr.sollero.data.SessionManager
import snr.sollero.feature.produksi.ProductionLabels
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.ui.graphics.vector.ImageVector
import cafe.adriel.voyager.navigator.Navigator
import snr.sollero.feature.akuntansi.jurnal.JurnalUmumFullScreenBinding
import snr.sollero.feature.akuntansi.jurnal.ProsesJurnalFullScreenBinding
import snr.sollero.feature.akuntansi.pajak.SetorPajakFullScreenBinding
import snr.sollero.feature.laporan.stock.ui.StokPerSupplierFullScreenBinding
import snr.sollero.feature.produksi.SPKFullScreenBinding
import snr.sollero.feature.transaksi.biaya_operasional.BiayaOperasionalFullScreenBinding
import snr.sollero.feature.transaksi.bilyet_giro.BilyetGiroFullScreenBinding
import snr.sollero.feature.transaksi.expedisi.ExpedisiFullScreenBinding
import snr.sollero.feature.transaksi.kas_keluar.KasKeluarFullScreenBinding
import snr.sollero.feature.transaksi.kas_keluar.KasMasukFullScreenBinding
import snr.sollero.feature.transaksi.pecah_stock.PecahStockFullScreenBinding
import snr.sollero.feature.transaksi.pembayaran_hutang.PembayaranHutangFullScreenBinding
import snr.sollero.feature.transaksi.pembelian.PembelianFullScreenBinding
import snr.sollero.feature.transaksi.penerimaan_piutang.PenerimaanPiutangFullScreenBinding
import snr.sollero.feature.transaksi.penggajian.KaryawanHubFullScreenBinding
import snr.sollero.feature.transaksi.penjualan.PenjualanFullScreenBinding
import snr.sollero.feature.transaksi.penjualan.PenjualanWindowLauncher
import snr.sollero.feature.transaksi.penjualan.SalesOrderFullScreenBinding
import snr.sollero.feature.transaksi.penjualan.SalesOrderListFullScreenBinding
import snr.sollero.feature.transaksi.penjualan.openSalesOrderListTab
import snr.sollero.feature.transaksi.penjualan.openSalesOrderTab
import snr.sollero.feature.transaksi.penjualan_android.PenjualanAndroidFullScreenBinding
import snr.sollero.feature.transaksi.penjualan_android.SalesOrderAndroidFullScreenBinding
import snr.sollero.feature.transaksi.resep.ResepFullScreenBinding
import snr.sollero.feature.transaksi.resto.ReservasiFullScreenBinding
import snr.sollero.feature.transaksi.resto.RestoOrderFullScreenBinding
import snr.sollero.feature.transaksi.resto.RestoOrderWindowLauncher
import snr.sollero.feature.transaksi.resto.StockUsageFullScreenBinding
import snr.sollero.feature.transaksi.returbeli.ReturBeliFullScreenBinding
import snr.sollero.feature.transaksi.returjual.ReturJualFullScreenBinding
import snr.sollero.feature.transaksi.service_ticket.DiagnostikFullScreenBinding
import snr.sollero.feature.transaksi.service_ticket.ReminderServisFullScreenBinding
import snr.sollero.feature.transaksi.service_ticket.ServiceDashboardFullScreenBinding
import snr.sollero.feature.transaksi.service_ticket.ServiceHistoryFullScreenBinding
import snr.sollero.feature.transaksi.service_ticket.ServiceTicketFullScreenBinding
import snr.sollero.feature.transaksi.stock_opname.StockOpnameFullScreenBinding
import snr.sollero.feature.transaksi.transfer_stock.TransferStockFullScreenBinding
import snr.sollero.feature.transaksi.uang_muka_supplier.UangMukaSupplierFullScreenBinding
import snr.sollero.global.AppState

/**
 * Each XxxTab wrapper shows its screen as a document tab and gives it a back action that closes
 * the tab by the tabId it was opened with, so the screen only sees a plain callback.
 */
@Composable fun PembelianTab(tabId: String) = PembelianScreen({ DocTabs.closeScreen(tabId) })
/**
 * StokPerSupplierScreen is the screen that the "Purchase Order" menu label opens, both here and in
 * the inline switch below.
 */
@Composable fun StokPerSupplierTab(tabId: String) = StokPerSupplierScreen({ DocTabs.closeScreen(tabId) })
@Composable fun ReturJualTab(tabId: String) = ReturJualScreen({ DocTabs.closeScreen(tabId) })
@Composable fun KaryawanHubTab(tabId: String) = KaryawanHubScreen({ DocTabs.closeScreen(tabId) })

@Composable fun ReturBeliTab(tabId: String) = ReturBeliScreen({ DocTabs.closeScreen(tabId) })
@Composable fun UangMukaSupplierTab(tabId: String) = UangMukaSupplierScreen({ DocTabs.closeScreen(tabId) })
@Composable fun ExpedisiTab(tabId: String) = ExpedisiScreen({ DocTabs.closeScreen(tabId) })
@Composable fun BilyetGiroTab(tabId: String) = BilyetGiroScreen({ DocTabs.closeScreen(tabId) })
@Composable fun BiayaOperasionalTab(tabId: String) = BiayaOperasionalScreen({ DocTabs.closeScreen(tabId) })
@Composable fun KasKeluarTab(tabId: String) = KasKeluarScreen({ DocTabs.closeScreen(tabId) })
@Composable fun KasMasukTab(tabId: String) = KasMasukScreen({ DocTabs.closeScreen(tabId) })
@Composable fun PenerimaanPiutangTab(tabId: String) = PenerimaanPiutangScreen({ DocTabs.closeScreen(tabId) })
@Composable fun PembayaranHutangTab(tabId: String) = PembayaranHutangScreen({ DocTabs.closeScreen(tabId) })
@Composable fun TransferStockTab(tabId: String) = TransferStockScreen({ DocTabs.closeScreen(tabId) })
@Composable fun PecahStockTab(tabId: String) = PecahStockScreen({ DocTabs.closeScreen(tabId) })
@Composable fun StockOpnameTab(tabId: String) = StockOpnameScreen({ DocTabs.closeScreen(tabId) })
/**
 * JurnalTransaksiScreen serves the "Jurnal Umum" entry, so the label and the screen name differ.
 */
@Composable fun JurnalTransaksiTab(tabId: String) = JurnalTransaksiScreen({ DocTabs.closeScreen(tabId) })
@Composable fun ProsesJurnalTab(tabId: String) = ProsesJurnalScreen({ DocTabs.closeScreen(tabId) })
@Composable fun SetorPajakTab(tabId: String) = SetorPajakScreen({ DocTabs.closeScreen(tabId) })
@Composable fun StockUsageTab(tabId: String) = StockUsageScreen({ DocTabs.closeScreen(tabId) })
@Composable fun ReservasiTab(tabId: String) = ReservasiScreen({ DocTabs.closeScreen(tabId) })
/**
 * SPKScreen is reached through the configurable labels.menuProduksi rather than a fixed label
 * string.
 */
@Composable fun SPKTab(tabId: String) = SPKScreen({ DocTabs.closeScreen(tabId) })
@Composable fun ServiceTicketTab(tabId: String) = ServiceTicketScreen({ DocTabs.closeScreen(tabId) })
@Composable fun DiagnostikTab(tabId: String) = DiagnostikScreen({ DocTabs.closeScreen(tabId) })
@Composable fun ServiceHistoryTab(tabId: String) = ServiceHistoryScreen({ DocTabs.closeScreen(tabId) })
@Composable fun ServiceDashboardTab(tabId: String) = ServiceDashboardScreen({ DocTabs.closeScreen(tabId) })
@Composable fun ReminderServisTab(tabId: String) = ReminderServisScreen({ DocTabs.closeScreen(tabId) })
@Composable fun ResepTab(tabId: String) = ResepScreen({ DocTabs.closeScreen(tabId) })

@Composable
private fun PlaceholderTransaksiScreen(title: String, onBack: () -> Unit) {
    // Fills the available space and stacks the header row, a small gap and the card from the
    // top-left.
    Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The back button comes before the title in one vertically centred row. onBack is
            // whatever the caller supplies, either closing a tab or clearing the sub-screen state.
            CustomIconButton(
                icon = Icons.AutoMirrored.Outlined.ArrowBackIos,
                onClick = onBack,
                tooltip = "Kembali",
                tint = MaterialTheme.colorScheme.primary,
                tooltipDescription = "Kembali ke menu sebelumnya",
            )
            Text(title, style = MaterialTheme.typography.titleLarge)
        }
        Spacer(Modifier.height(CommonUiDimens.spacingSm))
        // The card spans the full width under the header, and its body is built by
        // placeholderCardContent from the same title.
        CommonSurfaceCard(modifier = Modifier.fillMaxWidth()) {
            placeholderCardContent(title)
        }
    }
}

// Tab content: shows the placeholder screen; going back closes the tab.
@Composable
private fun TransaksiTabContent(screen: String, tabId: String) {
    PlaceholderTransaksiScreen(screen) { DocTabs.closeScreen(tabId) }
}

// The sub-screen transition and the content switch that picks which transaksi
// screen to show. They use these members declared elsewhere in the file:
// private fun TransaksiMenuGrid(sessionManager: SessionManager, onNavigate: (String) -> Unit)
// private fun PlaceholderTransaksiScreen(title: String, onBack: () -> Unit)
// private fun setCurrentSubScreen(currentSubScreen: MutableState<String?>, s: String?)

private fun AnimatedContentTransitionScope<String?>.subScreenTransition(): ContentTransform =
    if (targetState != null) {
        (slideInVertically { it } + fadeIn()) togetherWith (slideOutVertically { -it } + fadeOut())
    } else {
        (slideInVertically { -it } + fadeIn()) togetherWith (slideOutVertically { it } + fadeOut())
    }

/**
 * Picks what the animated sub-screen area shows for screenName. Each known label shows its screen
 * full-size inside a Box, and every one gets the same back action, which sets currentSubScreen
 * back to null so that the grid returns with the reverse transition.
 */
@Composable
private fun AnimatedContentScope.subScreenContent(
    sessionManager: SessionManager,
    bukaMenu: (String) -> Unit,
    labels: ProductionLabels,
    currentSubScreen: MutableState<String?>,
    screenName: String?
) {
    // These strings must equal the ones that onTransaksiMenuSelected stores on wide layouts, and a
    // label with no match falls through to the placeholder rather than failing. "Penggunaan Stok"
    // and "Reservasi" have no branch here, and the selection routine never stores them.
    when (screenName) {
        // Null means no sub-screen is open. The grid's bukaMenu callback is what leads away from
        // this state.
        null -> TransaksiMenuGrid(sessionManager, bukaMenu)
        "By Operasional" -> Box(Modifier.fillMaxSize()) {
            BiayaOperasionalScreen { setCurrentSubScreen(currentSubScreen, null) }
        }
        "Kas Keluar" -> Box(Modifier.fillMaxSize()) {
            KasKeluarScreen({ setCurrentSubScreen(currentSubScreen, null) })
        }
        "Kas Masuk" -> Box(Modifier.fillMaxSize()) {
            KasMasukScreen({ setCurrentSubScreen(currentSubScreen, null) })
        }
        "Piutang" -> Box(Modifier.fillMaxSize()) {
            PenerimaanPiutangScreen({ setCurrentSubScreen(currentSubScreen, null) })
        }
        "Hutang" -> Box(Modifier.fillMaxSize()) {
            PembayaranHutangScreen({ setCurrentSubScreen(currentSubScreen, null) })
        }
        "Transfer" -> Box(Modifier.fillMaxSize()) {
            TransferStockScreen { setCurrentSubScreen(currentSubScreen, null) }
        }
        "Pecah Stok" -> Box(Modifier.fillMaxSize()) {
            PecahStockScreen { setCurrentSubScreen(currentSubScreen, null) }
        }
        "Stock Opname" -> Box(Modifier.fillMaxSize()) {
            StockOpnameScreen({ setCurrentSubScreen(currentSubScreen, null) })
        }
        "Jurnal Umum" -> Box(Modifier.fillMaxSize()) {
            JurnalTransaksiScreen { setCurrentSubScreen(currentSubScreen, null) }
        }
        "Proses Jurnal" -> Box(Modifier.fillMaxSize()) {
            ProsesJurnalScreen { setCurrentSubScreen(currentSubScreen, null) }
        }
        "Setor Pajak" -> Box(Modifier.fillMaxSize()) {
            SetorPajakScreen({ setCurrentSubScreen(currentSubScreen, null) })
        }
        // This branch is not a constant, so it is compared at run time after every literal above.
        // If the production label equalled one of those labels, the earlier branch would be taken.
        labels.menuProduksi -> Box(Modifier.fillMaxSize()) {
            SPKScreen { setCurrentSubScreen(currentSubScreen, null) }
        }
        "Tiket Servis" -> Box(Modifier.fillMaxSize()) {
            ServiceTicketScreen({ setCurrentSubScreen(currentSubScreen, null) })
        }
        "Diagnostik" -> Box(Modifier.fillMaxSize()) {
            DiagnostikScreen({ setCurrentSubScreen(currentSubScreen, null) })
        }
        "Riwayat Servis" -> Box(Modifier.fillMaxSize()) {
            ServiceHistoryScreen({ setCurrentSubScreen(currentSubScreen, null) })
        }
        "Dashboard Servis" -> Box(Modifier.fillMaxSize()) {
            ServiceDashboardScreen({ setCurrentSubScreen(currentSubScreen, null) })
        }
        "Reminder Servis" -> Box(Modifier.fillMaxSize()) {
            ReminderServisScreen({ setCurrentSubScreen(currentSubScreen, null) })
        }
        "Resep" -> Box(Modifier.fillMaxSize()) {
            ResepScreen { setCurrentSubScreen(currentSubScreen, null) }
        }
        "Uang Muka Supplier" -> Box(Modifier.fillMaxSize()) {
            UangMukaSupplierScreen { setCurrentSubScreen(currentSubScreen, null) }
        }
        "Bilyet Giro" -> Box(Modifier.fillMaxSize()) {
            BilyetGiroScreen { setCurrentSubScreen(currentSubScreen, null) }
        }
        "Expedisi" -> Box(Modifier.fillMaxSize()) {
            ExpedisiScreen { setCurrentSubScreen(currentSubScreen, null) }
        }
        "Pembelian" -> Box(Modifier.fillMaxSize()) {
            PembelianScreen { setCurrentSubScreen(currentSubScreen, null) }
        }
        "Purchase Order" -> Box(Modifier.fillMaxSize()) {
            // The "Purchase Order" label opens the supplier stock screen, not a screen named after
            // purchase orders.
            StokPerSupplierScreen { setCurrentSubScreen(currentSubScreen, null) }
        }
        "Retur Jual" -> Box(Modifier.fillMaxSize()) {
            ReturJualScreen { setCurrentSubScreen(currentSubScreen, null) }
        }
        "Karyawan" -> Box(Modifier.fillMaxSize()) {
            KaryawanHubScreen { setCurrentSubScreen(currentSubScreen, null) }
        }
        "Retur Beli" -> Box(Modifier.fillMaxSize()) {
            ReturBeliScreen { setCurrentSubScreen(currentSubScreen, null) }
        }
        else -> Box(Modifier.fillMaxSize()) {
            // screenName is smart-cast to non-null here because null is matched first. Any
            // unmatched label, such as one stored by the selection routine's fallback, gets a
            // titled placeholder with a working back button.
            PlaceholderTransaksiScreen(screenName) { setCurrentSubScreen(currentSubScreen, null) }
        }
    }
}

/**
 * The route reaches onNavigate unchanged, and nothing else happens here.
 */
fun navigate(onNavigate: (String) -> Unit, route: String) = onNavigate(route)

/**
 * Emits one grid cell per entry, in list order. The route each cell sends is its label in
 * lowercase, so "Kas Keluar" is sent as "kas keluar" and "Stock Opname" as "stock opname".
 * Duplicate labels give duplicate cells that send the same route.
 */
fun LazyGridScope.menuGridContent(
    menuItems: List<Pair<String, ImageVector>>,
    onNavigate: (String) -> Unit
) {
    items(menuItems) { (label, icon) ->
        MenuItemContent(
            label = label,
            icon = icon,
            onClick = { navigate(onNavigate, label.lowercase()) }
        )
    }
}

/**
 * Shows a single line of text in the medium body style, saying the titled feature is still being
 * implemented.
 */
@Composable
fun placeholderBody(title: String) {
    Text(
        text = "Fitur $title sedang dalam proses implementasi.",
        style = MaterialTheme.typography.bodyMedium
    )
}

// Routes a chosen transaction menu entry to a document tab, a full-screen destination,
// or the inline sub-screen on wide layouts.
private fun onTransaksiMenuSelected(sessionManager: SessionManager, navigator: Navigator, labels: ProductionLabels, currentSubScreen: MutableState<String>, selected: String) {
    // Wide means a wide screen that is not a small tablet in landscape. Without tabs, wide layouts
    // show most entries inline and narrow ones push a full-screen binding. This flag and the tab
    // flag are read once per selection.
    val isWide = CommonUiDimens.isWideScreen() && !AppState.responsiveProfile.isSmallTabletLandscape()
    // When tabs are on, they decide the route for every entry except Penjualan, which never opens
    // as a tab; Sales Order and Daftar Sales Order still fall back to a push if the tab does not
    // open.
    val useTabs = DocTabs.pakaiTab
    val s = selected
    if (s == "Penjualan") {
        // With no current company this is null, and the selection takes the non-F&B path.
        val tipeUsaha = sessionManager.currentPerusahaan?.tipeUsaha
        if (tipeUsaha == "F&B") {
            // A separate window is used wherever the launcher reports support. A screen is pushed
            // onto the navigator only when it does not.
            if (RestoOrderWindowLauncher.isSupported()) {
                RestoOrderWindowLauncher.openWindow()
            } else {
                navigator.push(RestoOrderFullScreenBinding())
            }
        } else {
            if (PenjualanWindowLauncher.isSupported()) {
                PenjualanWindowLauncher.openWindow()
            } else {
                // The desktop sales screen needs both a hardware keyboard and a platform other
                // than Android. An Android device with a keyboard still gets the Android binding.
                if (AppState.isHardwareKeyboardAvailable() && !CommonUiDimens.isAndroid()) {
                    navigator.push(PenjualanFullScreenBinding())
                } else {
                    navigator.push(PenjualanAndroidFullScreenBinding())
                }
            }
        }
    } else if (s == "Sales Order") {
        // openSalesOrderTab is tried only when tabs are on, because of short-circuit evaluation.
        // If it returns false, or tabs are off, the platform-specific full-screen binding is
        // pushed instead.
        if (!useTabs || !openSalesOrderTab()) {
            if (!CommonUiDimens.isAndroid()) {
                navigator.push(SalesOrderFullScreenBinding())
            } else {
                navigator.push(SalesOrderAndroidFullScreenBinding())
            }
        }
    } else if (s == "Daftar Sales Order") {
        // Uses the same fallback as Sales Order, but there is a single list binding for every
        // platform.
        if (!useTabs || !openSalesOrderListTab()) {
            navigator.push(SalesOrderListFullScreenBinding())
        }
    } else if (s == "Pembelian") {
        // The pattern repeated for most entries below: with tabs, DocTabs.openScreen receives a
        // tab id and a display title, and the binding is built inside the tab's content. Without
        // tabs, narrow layouts push the binding and wide layouts store the label for
        // subScreenContent.
        if (useTabs) {
            DocTabs.openScreen("Pembelian", "Pembelian") { PembelianFullScreenBinding().Content() }
        } else {
            if (!isWide) {
                navigator.push(PembelianFullScreenBinding())
            } else {
                // This string must exactly match the "Pembelian" branch in subScreenContent, or
                // the inline area shows the placeholder instead.
                currentSubScreen.value = "Pembelian"
            }
        }
    } else if (s == "Purchase Order") {
        if (useTabs) {
            // The tab id drops the space and the title keeps it. Ids and titles are separate
            // arguments in every openScreen call here.
            DocTabs.openScreen("PurchaseOrder", "Purchase Order") { StokPerSupplierFullScreenBinding().Content() }
        } else {
            if (!isWide) {
                navigator.push(StokPerSupplierFullScreenBinding())
            } else {
                currentSubScreen.value = "Purchase Order"
            }
        }
    } else if (s == "Retur Jual") {
        if (useTabs) {
            DocTabs.openScreen("ReturJual", "Retur Jual") { ReturJualFullScreenBinding().Content() }
        } else {
            if (!isWide) {
                navigator.push(ReturJualFullScreenBinding())
            } else {
                currentSubScreen.value = "Retur Jual"
            }
        }
    } else if (s == "Karyawan") {
        if (useTabs) {
            DocTabs.openScreen("Karyawan", "Karyawan") { KaryawanHubFullScreenBinding().Content() }
        } else {
            if (!isWide) {
                navigator.push(KaryawanHubFullScreenBinding())
            } else {
                currentSubScreen.value = "Karyawan"
            }
        }
    } else if (s == "Retur Beli") {
        if (useTabs) {
            DocTabs.openScreen("ReturBeli", "Retur Beli") { ReturBeliFullScreenBinding().Content() }
        } else {
            if (!isWide) {
                navigator.push(ReturBeliFullScreenBinding())
            } else {
                currentSubScreen.value = "Retur Beli"
            }
        }
    } else if (s == "Uang Muka Supplier") {
        if (useTabs) {
            DocTabs.openScreen("UangMukaSupplier", "Uang Muka Supplier") { UangMukaSupplierFullScreenBinding().Content() }
        } else {
            if (!isWide) {
                navigator.push(UangMukaSupplierFullScreenBinding())
            } else {
                currentSubScreen.value = "Uang Muka Supplier"
            }
        }
    } else if (s == "Expedisi") {
        if (useTabs) {
            DocTabs.openScreen("Expedisi", "Expedisi") { ExpedisiFullScreenBinding().Content() }
        } else {
            if (!isWide) {
                navigator.push(ExpedisiFullScreenBinding())
            } else {
                currentSubScreen.value = "Expedisi"
            }
        }
    } else if (s == "Bilyet Giro") {
        if (useTabs) {
            DocTabs.openScreen("BilyetGiro", "Bilyet Giro") { BilyetGiroFullScreenBinding().Content() }
        } else {
            if (!isWide) {
                navigator.push(BilyetGiroFullScreenBinding())
            } else {
                currentSubScreen.value = "Bilyet Giro"
            }
        }
    } else if (s == "By Operasional") {
        if (useTabs) {
            // The tab id spells out BiayaOperasional, while the title and the inline label both
            // use the shorter "By Operasional".
            DocTabs.openScreen("BiayaOperasional", "By Operasional") { BiayaOperasionalFullScreenBinding().Content() }
        } else {
            if (!isWide) {
                navigator.push(BiayaOperasionalFullScreenBinding())
            } else {
                currentSubScreen.value = "By Operasional"
            }
        }
    } else if (s == "Kas Keluar") {
        if (useTabs) {
            DocTabs.openScreen("KasKeluar", "Kas Keluar") { KasKeluarFullScreenBinding().Content() }
        } else {
            if (!isWide) {
                navigator.push(KasKeluarFullScreenBinding())
            } else {
                currentSubScreen.value = "Kas Keluar"
            }
        }
    } else if (s == "Kas Masuk") {
        if (useTabs) {
            DocTabs.openScreen("KasMasuk", "Kas Masuk") { KasMasukFullScreenBinding().Content() }
        } else {
            if (!isWide) {
                navigator.push(KasMasukFullScreenBinding())
            } else {
                currentSubScreen.value = "Kas Masuk"
            }
        }
    } else if (s == "Piutang") {
        if (useTabs) {
            DocTabs.openScreen("Piutang", "Piutang") { PenerimaanPiutangFullScreenBinding().Content() }
        } else {
            if (!isWide) {
                navigator.push(PenerimaanPiutangFullScreenBinding())
            } else {
                currentSubScreen.value = "Piutang"
            }
        }
    } else if (s == "Hutang") {
        if (useTabs) {
            DocTabs.openScreen("Hutang", "Hutang") { PembayaranHutangFullScreenBinding().Content() }
        } else {
            if (!isWide) {
                navigator.push(PembayaranHutangFullScreenBinding())
            } else {
                currentSubScreen.value = "Hutang"
            }
        }
    } else if (s == "Transfer") {
        if (useTabs) {
            DocTabs.openScreen("Transfer", "Transfer") { TransferStockFullScreenBinding().Content() }
        } else {
            if (!isWide) {
                navigator.push(TransferStockFullScreenBinding())
            } else {
                currentSubScreen.value = "Transfer"
            }
        }
    } else if (s == "Pecah Stok") {
        if (useTabs) {
            DocTabs.openScreen("PecahStok", "Pecah Stok") { PecahStockFullScreenBinding().Content() }
        } else {
            if (!isWide) {
                navigator.push(PecahStockFullScreenBinding())
            } else {
                currentSubScreen.value = "Pecah Stok"
            }
        }
    } else if (s == "Stock Opname") {
        if (useTabs) {
            DocTabs.openScreen("StockOpname", "Stock Opname") { StockOpnameFullScreenBinding().Content() }
        } else {
            if (!isWide) {
                navigator.push(StockOpnameFullScreenBinding())
            } else {
                currentSubScreen.value = "Stock Opname"
            }
        }
    } else if (s == "Jurnal Umum") {
        if (useTabs) {
            // In a tab or a push, this entry uses JurnalUmumFullScreenBinding, while the inline
            // branch shows JurnalTransaksiScreen.
            DocTabs.openScreen("JurnalUmum", "Jurnal Umum") { JurnalUmumFullScreenBinding().Content() }
        } else {
            if (!isWide) {
                navigator.push(JurnalUmumFullScreenBinding())
            } else {
                currentSubScreen.value = "Jurnal Umum"
            }
        }
    } else if (s == "Proses Jurnal") {
        if (useTabs) {
            DocTabs.openScreen("ProsesJurnal", "Proses Jurnal") { ProsesJurnalFullScreenBinding().Content() }
        } else {
            if (!isWide) {
                navigator.push(ProsesJurnalFullScreenBinding())
            } else {
                currentSubScreen.value = "Proses Jurnal"
            }
        }
    } else if (s == "Setor Pajak") {
        if (useTabs) {
            DocTabs.openScreen("SetorPajak", "Setor Pajak") { SetorPajakFullScreenBinding().Content() }
        } else {
            if (!isWide) {
                navigator.push(SetorPajakFullScreenBinding())
            } else {
                currentSubScreen.value = "Setor Pajak"
            }
        }
    } else if (s == "Penggunaan Stok") {
        // "Penggunaan Stok" and "Reservasi" have no inline form. Without tabs they are pushed
        // full-screen even on wide layouts.
        if (useTabs) {
            DocTabs.openScreen("PenggunaanStok", "Penggunaan Stok") { StockUsageFullScreenBinding().Content() }
        } else {
            navigator.push(StockUsageFullScreenBinding())
        }
    } else if (s == "Reservasi") {
        if (useTabs) {
            DocTabs.openScreen("Reservasi", "Reservasi") { ReservasiFullScreenBinding().Content() }
        } else {
            navigator.push(ReservasiFullScreenBinding())
        }
    } else if (s == labels.menuProduksi) {
        if (useTabs) {
            DocTabs.openScreen("SPK", labels.menuProduksi) { SPKFullScreenBinding().Content() }
        } else {
            if (!isWide) {
                navigator.push(SPKFullScreenBinding())
            } else {
                currentSubScreen.value = labels.menuProduksi
            }
        }
    } else if (s == "Tiket Servis") {
        // The five service entries from here on follow the same tab, push or inline pattern, and
        // each has a matching branch in subScreenContent.
        if (useTabs) {
            DocTabs.openScreen("TiketServis", "Tiket Servis") { ServiceTicketFullScreenBinding().Content() }
        } else {
            if (!isWide) {
                navigator.push(ServiceTicketFullScreenBinding())
            } else {
                currentSubScreen.value = "Tiket Servis"
            }
        }
    } else if (s == "Diagnostik") {
        if (useTabs) {
            DocTabs.openScreen("Diagnostik", "Diagnostik") { DiagnostikFullScreenBinding().Content() }
        } else {
            if (!isWide) {
                navigator.push(DiagnostikFullScreenBinding())
            } else {
                currentSubScreen.value = "Diagnostik"
            }
        }
    } else if (s == "Riwayat Servis") {
        if (useTabs) {
            DocTabs.openScreen("RiwayatServis", "Riwayat Servis") { ServiceHistoryFullScreenBinding().Content() }
        } else {
            if (!isWide) {
                navigator.push(ServiceHistoryFullScreenBinding())
            } else {
                currentSubScreen.value = "Riwayat Servis"
            }
        }
    } else if (s == "Dashboard Servis") {
        if (useTabs) {
            DocTabs.openScreen("DashboardServis", "Dashboard Servis") { ServiceDashboardFullScreenBinding().Content() }
        } else {
            if (!isWide) {
                navigator.push(ServiceDashboardFullScreenBinding())
            } else {
                currentSubScreen.value = "Dashboard Servis"
            }
        }
    } else if (s == "Reminder Servis") {
        if (useTabs) {
            DocTabs.openScreen("ReminderServis", "Reminder Servis") { ReminderServisFullScreenBinding().Content() }
        } else {
            if (!isWide) {
                navigator.push(ReminderServisFullScreenBinding())
            } else {
                currentSubScreen.value = "Reminder Servis"
            }
        }
    } else if (s == "Resep") {
        if (useTabs) {
            DocTabs.openScreen("Resep", "Resep") { ResepFullScreenBinding().Content() }
        } else {
            if (!isWide) {
                navigator.push(ResepFullScreenBinding())
            } else {
                currentSubScreen.value = "Resep"
            }
        }
    } else if (useTabs) {
        DocTabs.openScreen(selected, selected) { tabId ->
            TransaksiSubScreenTab(selected, tabId)
        }
    } else {
        // Without tabs, the label is stored on narrow and wide layouts alike. subScreenContent
        // then shows its placeholder unless one of its branches matches.
        currentSubScreen.value = selected
    }
}
