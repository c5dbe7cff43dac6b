/*
 * Shows the master-data section: a grid of menu cards filtered by the user's permissions, and the
 * detail screen chosen from that grid. A card tap or a pending deep-navigation request passes a
 * menu title to bukaMenu. bukaMenu opens the matching screen in one of three ways: as a DocTabs
 * tab, as a full-screen Voyager push, or inline by setting currentSubScreen. AnimatedContent then
 * swaps between the grid and the inline screen, and BackHandler plus AppState.subScreenOpen follow
 * that same state. Each title string must match in three places: the grid item list, the bukaMenu
 * when, and the AnimatedContent when.
 */
package snr.keikopos.feature.sections

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ListAlt
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Business
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.Computer
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material.icons.filled.TableChart
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material.icons.outlined.Handshake
import androidx.compose.material.icons.outlined.LocalShipping
import androidx.compose.material.icons.outlined.People
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Receipt
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.hasPermission
import snr.keikopos.feature.NavigationItem
import snr.keikopos.feature.akuntansi.coa.CoAFullScreenBinding
import snr.keikopos.feature.akuntansi.coa.CoAScreen
import snr.keikopos.feature.akuntansi.connected_account.ConnectedAccountFullScreenBinding
import snr.keikopos.feature.akuntansi.connected_account.ConnectedAccountScreen
import snr.keikopos.feature.master.BarangFullScreenBinding
import snr.keikopos.feature.master.BarangScreen
import snr.keikopos.feature.master.BiayaFullScreenBinding
import snr.keikopos.feature.master.BiayaScreen
import snr.keikopos.feature.master.CustomerFullScreenBinding
import snr.keikopos.feature.master.CustomerScreen
import snr.keikopos.feature.master.DeviceFullScreenBinding
import snr.keikopos.feature.master.DeviceScreen
import snr.keikopos.feature.master.EDCFullScreenBinding
import snr.keikopos.feature.master.EDCScreen
import snr.keikopos.feature.master.HakAksesFullScreenBinding
import snr.keikopos.feature.master.HakAksesScreen
import snr.keikopos.feature.master.JenisFullScreenBinding
import snr.keikopos.feature.master.JenisScreen
import snr.keikopos.feature.master.LokasiFullScreenBinding
import snr.keikopos.feature.master.LokasiScreen
import snr.keikopos.feature.master.MejaFullScreenBinding
import snr.keikopos.feature.master.MejaScreen
import snr.keikopos.feature.master.MekanikFullScreenBinding
import snr.keikopos.feature.master.MekanikScreen
import snr.keikopos.feature.master.PerusahaanFullScreenBinding
import snr.keikopos.feature.master.PerusahaanScreen
import snr.keikopos.feature.master.SupplierFullScreenBinding
import snr.keikopos.feature.master.SupplierScreen
import snr.keikopos.feature.master.UserFullScreenBinding
import snr.keikopos.feature.master.UserScreen
import snr.keikopos.feature.master.WarrantyFullScreenBinding
import snr.keikopos.feature.master.WarrantyScreen
import snr.keikopos.feature.master.karyawan.KaryawanFullScreenBinding
import snr.keikopos.feature.master.karyawan.KaryawanScreen
import snr.keikopos.feature.ppob.PpobHargaScreen
import snr.keikopos.feature.produksi.BOMFullScreenBinding
import snr.keikopos.feature.produksi.BOMScreen
import snr.keikopos.feature.produksi.ProductionLabels
import snr.keikopos.feature.produksi.RekananFullScreenBinding
import snr.keikopos.feature.produksi.RekananScreen
import snr.keikopos.feature.sections.home_android.KonteksMenu
import snr.keikopos.feature.sections.home_android.MenuAndroidGrid
import snr.keikopos.feature.sections.home_android.MenuEntriAndroid
import snr.keikopos.feature.sections.home_android.sorotanSering
import snr.keikopos.feature.sections.home_android.tampilMenu
import snr.keikopos.feature.sections.home_android.warnaKartuMenu
import snr.keikopos.feature.tabs.DocTabs
import snr.keikopos.feature.transaksi.service_ticket.ServiceTicketFullScreenBinding
import snr.keikopos.global.AppState
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.MenuCard
import snr.keikopos.global.menuColumns
import snr.keikopos.global.menuVerticalSpacing
import snr.keikopos.util.BackHandler

/**
 * Entry point for the section. It owns the only inline navigation state, and it is shared by the
 * grid, the back handler, the AppState flag and the animated content below.
 */
@Composable
fun MasterDataSection(sessionManager: SessionManager) {
    // Null means the menu grid is shown. Any other value is the title of the detail screen drawn
    // inline. It is only set on the inline path and by the else fallback of bukaMenu; the tab and
    // full-screen paths leave it untouched.
    var currentSubScreen by remember { mutableStateOf<String?>(null) }

    // Enabled only while an inline detail is showing, so a back press returns to the grid by
    // clearing the state. On the grid itself this handler is disabled and does not take the press.
    BackHandler(enabled = currentSubScreen != null) { currentSubScreen = null }
    
    // Report whether a detail screen is open
    LaunchedEffect(currentSubScreen) { AppState.subScreenOpen = currentSubScreen != null }

    // Label istilah produksi sesuai tipe usaha.
    val labels = ProductionLabels.get(sessionManager.currentPerusahaan?.tipeUsaha)

    // Fullscreen navigation needed for Voyager
    val navigator = LocalNavigator.currentOrThrow

    // Buka layar detail master sebagai tab, fullscreen (layar sempit) atau sub-screen inline (layar lebar)
    val bukaMenu: (String) -> Unit = remember(navigator, labels) {
        { selected: String ->
            val wide = CommonUiDimens.isWideScreen && !AppState.responsiveProfile.isSmallTabletLandscape
            // The order of checks sets the route. Tabs win first, then narrow screens push a
            // full-screen binding, then wide screens open inline. A small tablet in landscape is
            // treated as not wide even when isWideScreen is true, so it gets the full-screen push
            // rather than the inline view.
            val pakaiTabs = DocTabs.isEnabled

            // Matching is by display title, so renaming a card title without changing the branch
            // here drops that item into the else fallback.
            when (selected) {
                "Barang" -> {
                    // On the tab path onBack is an empty lambda, because there is no inline state
                    // to clear for a screen hosted in a tab.
                    if (pakaiTabs) {
                        // The key is fixed per master type, while the title is the text shown for
                        // the tab.
                        DocTabs.openScreen(
                            key = "MasterBarang",
                            title = "Master Barang",
                            content = { BarangScreen(onBack = {}) }
                        )
                    } else if (!wide) navigator.push(BarangFullScreenBinding())
                    else currentSubScreen = "Barang"
                }
                "Device" -> {
                    // In tab mode, the ticket callback pushes the service ticket screen directly
                    // on the captured navigator. The inline Device branch further down also clears
                    // currentSubScreen first.
                    if (pakaiTabs) {
                        DocTabs.openScreen(
                            key = "MasterDevice",
                            title = "Master Device",
                            content = { DeviceScreen(onBack = {}, onOpenTicket = { navigator.push(ServiceTicketFullScreenBinding()) }) }
                        )
                    } else if (!wide) navigator.push(DeviceFullScreenBinding())
                    else currentSubScreen = "Device"
                }
                "Mekanik" -> {
                    // Same three-way routing as Barang: a tab, a push of the matching full-screen
                    // binding, or an inline sub-screen under the same title string.
                    if (pakaiTabs) {
                        DocTabs.openScreen(
                            key = "MasterMekanik",
                            title = "Master Mekanik",
                            content = { MekanikScreen(onBack = {}) }
                        )
                    } else if (!wide) navigator.push(MekanikFullScreenBinding())
                    else currentSubScreen = "Mekanik"
                }
                "Karyawan" -> {
                    if (pakaiTabs) {
                        DocTabs.openScreen(
                            key = "MasterKaryawan",
                            title = "Master Karyawan",
                            content = { KaryawanScreen(onBack = {}) }
                        )
                    } else if (!wide) navigator.push(KaryawanFullScreenBinding())
                    else currentSubScreen = "Karyawan"
                }
                "Garansi" -> {
                    // The branch key is "Garansi" but it hosts WarrantyScreen. The grid item
                    // titled "Garansi" is what reaches this branch.
                    if (pakaiTabs) {
                        DocTabs.openScreen(
                            key = "MasterGaransi",
                            title = "Master Garansi",
                            content = { WarrantyScreen(onBack = {}) }
                        )
                    } else if (!wide) navigator.push(WarrantyFullScreenBinding())
                    else currentSubScreen = "Garansi"
                }
                "Jenis" -> {
                    if (pakaiTabs) {
                        DocTabs.openScreen(
                            key = "MasterJenis",
                            title = "Master Jenis",
                            content = { JenisScreen(onBack = {}) }
                        )
                    } else if (!wide) navigator.push(JenisFullScreenBinding())
                    else currentSubScreen = "Jenis"
                }
                "Customer" -> {
                    if (pakaiTabs) {
                        DocTabs.openScreen(
                            key = "MasterCustomer",
                            title = "Master Customer",
                            content = { CustomerScreen(onBack = {}) }
                        )
                    } else if (!wide) navigator.push(CustomerFullScreenBinding())
                    else currentSubScreen = "Customer"
                }
                "Supplier" -> {
                    if (pakaiTabs) {
                        DocTabs.openScreen(
                            key = "MasterSupplier",
                            title = "Master Supplier",
                            content = { SupplierScreen(onBack = {}) }
                        )
                    } else if (!wide) navigator.push(SupplierFullScreenBinding())
                    else currentSubScreen = "Supplier"
                }
                "User" -> {
                    if (pakaiTabs) {
                        DocTabs.openScreen(
                            key = "MasterUser",
                            title = "Master User",
                            content = { UserScreen(onBack = {}) }
                        )
                    } else if (!wide) navigator.push(UserFullScreenBinding())
                    else currentSubScreen = "User"
                }
                "Hak Akses" -> {
                    // The title contains a space, so the grid, this branch and the AnimatedContent
                    // branch must all use exactly "Hak Akses".
                    if (pakaiTabs) {
                        DocTabs.openScreen(
                            key = "MasterHakAkses",
                            title = "Master Hak Akses",
                            content = { HakAksesScreen(onBack = {}) }
                        )
                    } else if (!wide) navigator.push(HakAksesFullScreenBinding())
                    else currentSubScreen = "Hak Akses"
                }
                "EDC" -> {
                    if (pakaiTabs) {
                        DocTabs.openScreen(
                            key = "MasterEDC",
                            title = "Master EDC",
                            content = { EDCScreen(onBack = {}) }
                        )
                    } else if (!wide) navigator.push(EDCFullScreenBinding())
                    else currentSubScreen = "EDC"
                }
                "Biaya" -> {
                    if (pakaiTabs) {
                        DocTabs.openScreen(
                            key = "MasterBiaya",
                            title = "Master Biaya",
                            content = { BiayaScreen(onBack = {}) }
                        )
                    } else if (!wide) navigator.push(BiayaFullScreenBinding())
                    else currentSubScreen = "Biaya"
                }
                "Perusahaan" -> {
                    // On the inline path, the AnimatedContent branch for "Perusahaan" is the one
                    // that renders it.
                    if (pakaiTabs) {
                        DocTabs.openScreen(
                            key = "MasterPerusahaan",
                            title = "Master Perusahaan",
                            content = { PerusahaanScreen(onBack = {}) }
                        )
                    } else if (!wide) navigator.push(PerusahaanFullScreenBinding())
                    else currentSubScreen = "Perusahaan"
                }
                "Lokasi" -> {
                    if (pakaiTabs) {
                        DocTabs.openScreen(
                            key = "MasterLokasi",
                            title = "Master Lokasi",
                            content = { LokasiScreen(onBack = {}) }
                        )
                    } else if (!wide) navigator.push(LokasiFullScreenBinding())
                    else currentSubScreen = "Lokasi"
                }
                "CoA" -> {
                    if (pakaiTabs) {
                        DocTabs.openScreen(
                            key = "MasterCoA",
                            title = "Master CoA",
                            content = { CoAScreen(onBack = {}) }
                        )
                    } else if (!wide) navigator.push(CoAFullScreenBinding())
                    else currentSubScreen = "CoA"
                }
                "Connected CoA" -> {
                    // Routed by the display title "Connected CoA". The tab key uses the
                    // ConnectedAccount name instead.
                    if (pakaiTabs) {
                        DocTabs.openScreen(
                            key = "MasterConnectedAccount",
                            title = "Master Connected CoA",
                            content = { ConnectedAccountScreen(onBack = {}) }
                        )
                    } else if (!wide) navigator.push(ConnectedAccountFullScreenBinding())
                    else currentSubScreen = "Connected CoA"
                }
                // This branch matches a runtime value, not a constant, and when branches are tried
                // in order. If labels.bom equalled an earlier title, that earlier branch would
                // win. Example: a business type whose labels give bom = X produces a card titled
                // X, which lands here and opens tab key "MasterBOM" titled "Master X". Because
                // bukaMenu is remembered with labels as a key, a change of business type rebuilds
                // this lambda with the new label.
                labels.bom -> {
                    if (pakaiTabs) {
                        DocTabs.openScreen(
                            key = "MasterBOM",
                            title = "Master " + labels.bom,
                            content = { BOMScreen(onBack = {}) }
                        )
                    } else if (!wide) navigator.push(BOMFullScreenBinding())
                    else currentSubScreen = labels.bom
                }
                "Rekanan" -> {
                    if (pakaiTabs) {
                        DocTabs.openScreen(
                            key = "MasterRekanan",
                            title = "Master Rekanan",
                            content = { RekananScreen(onBack = {}) }
                        )
                    } else if (!wide) navigator.push(RekananFullScreenBinding())
                    else currentSubScreen = "Rekanan"
                }
                "Meja" -> {
                    if (pakaiTabs) {
                        DocTabs.openScreen(
                            key = "MasterMeja",
                            title = "Master Meja",
                            content = { MejaScreen(onBack = {}) }
                        )
                    } else if (!wide) navigator.push(MejaFullScreenBinding())
                    else currentSubScreen = "Meja"
                }
                "PPOB" -> {
                    // PPOB has no full-screen binding. Without tabs it always opens inline,
                    // whatever the screen width.
                    if (pakaiTabs) {
                        DocTabs.openScreen(
                            key = "MasterPPOB",
                            title = "Master PPOB",
                            content = { PpobHargaScreen(onBack = {}) }
                        )
                    } else currentSubScreen = "PPOB"
                }
                else -> currentSubScreen = selected
            }
        }
    }

    // Deep-nav: buka detail bila ada permintaan menu MasterData yang tertunda.
    LaunchedEffect(MenuRequest.pending) {
        // Runs again whenever MenuRequest.pending changes. A title returned for MasterData goes
        // through bukaMenu, so deep links follow the same tab, full-screen or inline routing as a
        // tap. A null result does nothing.
        MenuRequest.ambil(NavigationItem.MasterData)?.let { bukaMenu(it) }
    }

    // currentSubScreen is the animation target. Each change between the grid and a detail screen,
    // or between two details, plays the transition chosen in transitionSpec.
    AnimatedContent(
        targetState = currentSubScreen,
        transitionSpec = {
            if (targetState != null) {
                // Opening a detail: the new content enters from below (offset +height) while the
                // old content leaves upward (offset -height). Example: with a height of 800 px,
                // the new content slides from y=800 to 0 and the grid slides from 0 to -800.
                slideInVertically { height -> height } + fadeIn() togetherWith
                        slideOutVertically { height -> -height } + fadeOut()
            } else {
                // Returning to the grid runs the mirror image. The grid drops in from above and
                // the detail slides out downward, so the direction of motion shows which way the
                // user is going.
                slideInVertically { height -> -height } + fadeIn() togetherWith
                        slideOutVertically { height -> height } + fadeOut()
            }
        },
        label = "MasterDataNav"
    ) { screenName ->
        when (screenName) {
            // The grid receives bukaMenu itself as its click handler. Card taps therefore share
            // the routing used by deep-navigation requests.
            null -> MasterMenuGrid(sessionManager, bukaMenu)
            "Barang" -> BarangScreen(onBack = { currentSubScreen = null })
            "Device" -> DeviceScreen(
                onBack = { currentSubScreen = null },
                onOpenTicket = {
                    currentSubScreen = null // This will reset the view to Master Menu
                    navigator.push(ServiceTicketFullScreenBinding())
                }
            )
            "Mekanik" -> MekanikScreen(onBack = { currentSubScreen = null })
            "Karyawan" -> KaryawanScreen(onBack = { currentSubScreen = null })
            "Garansi" -> WarrantyScreen(onBack = { currentSubScreen = null })
            "Jenis" -> JenisScreen(onBack = { currentSubScreen = null })
            "Customer" -> CustomerScreen(onBack = { currentSubScreen = null })
            "Supplier" -> SupplierScreen(onBack = { currentSubScreen = null })
            "User" -> UserScreen(onBack = { currentSubScreen = null })
            "Hak Akses" -> HakAksesScreen(onBack = { currentSubScreen = null })
            "EDC" -> EDCScreen(onBack = { currentSubScreen = null })
            "Biaya" -> BiayaScreen(onBack = { currentSubScreen = null })
            "Lokasi" -> LokasiScreen(onBack = { currentSubScreen = null })
            "CoA" -> CoAScreen(onBack = { currentSubScreen = null })
            "Connected CoA" -> ConnectedAccountScreen(onBack = { currentSubScreen = null })
            // Matches the current BOM label, the same value bukaMenu stored in currentSubScreen on
            // the inline path.
            labels.bom -> BOMScreen(onBack = { currentSubScreen = null })
            "Rekanan" -> RekananScreen(onBack = { currentSubScreen = null })
            "Meja" -> MejaScreen(onBack = { currentSubScreen = null })
            "PPOB" -> PpobHargaScreen(onBack = { currentSubScreen = null })
            "Perusahaan" -> {
                val navigator = LocalNavigator.currentOrThrow
                PerusahaanScreen(onBack = { currentSubScreen = null })
            }
        }
    }
}

/**
 * Builds the permission-filtered card list, then draws it either with the Android phone grid or
 * with a lazy adaptive grid.
 */
@Composable
private fun MasterMenuGrid(
    sessionManager: SessionManager,
    onNavigate: (String) -> Unit
) {
    // May be null. Every item then evaluates hasAccess to false and the grid is empty.
    val currentUserRole = sessionManager.currentHakAkses
    // ProductionLabels and tipeUsaha are read again on every recomposition. The remembered list
    // below is rebuilt only when one of its keys changes.
    val productionLabels = ProductionLabels.get(sessionManager.currentPerusahaan?.tipeUsaha)
    val tipeUsaha = sessionManager.currentPerusahaan?.tipeUsaha
    // The theme's onSurface color, passed to warnaKartuMenu for each card. As a remember key, it
    // makes a theme change rebuild the card colors.
    val merah = MaterialTheme.colorScheme.onSurface
    // Built on every recomposition but captured inside the remembered list. The tipeUsaha key
    // keeps the list and its konteks in step.
    val konteks = KonteksMenu(tipeUsaha)

    // Keyed on role, base color and business type. The production labels and konteks are derived
    // from tipeUsaha, so those three keys cover every input the list uses.
    val menuItems = remember(currentUserRole, merah, tipeUsaha) {
        // Declaration order is display order. Permission keys do not always match titles: Garansi
        // checks "Warranty", User checks "Users", Hak Akses checks "Akses", Connected CoA checks
        // "ConnectedAccount" and PPOB checks "PpobHarga". The BOM card takes productionLabels.bom
        // as its title but "BOM" as its color key. After the permission filter, tampilMenu filters
        // again by title, labels and konteks.
        listOf(
            MasterMenuItem("Barang", "Kelola data barang.", Icons.Default.Inventory2, listOf("Inv", "Stok"), warnaKartuMenu(NavigationItem.MasterData, "Barang", merah), currentUserRole != null && currentUserRole.hasPermission("Barang")),
            MasterMenuItem("Device", "Perangkat pelanggan.", Icons.Default.Computer, listOf("Dev"), warnaKartuMenu(NavigationItem.MasterData, "Device", merah), currentUserRole != null && currentUserRole.hasPermission("Device")),
            MasterMenuItem("Mekanik", "Teknisi & tarif per jam.", Icons.Default.Build, listOf("Mek", "Teknisi"), warnaKartuMenu(NavigationItem.MasterData, "Mekanik", merah), currentUserRole != null && currentUserRole.hasPermission("Mekanik")),
            MasterMenuItem("Karyawan", "Data karyawan, NIK/NPWP, gaji pokok.", Icons.Default.Person, listOf("Kry", "NIK", "NPWP"), warnaKartuMenu(NavigationItem.MasterData, "Karyawan", merah), currentUserRole != null && currentUserRole.hasPermission("Karyawan")),
            MasterMenuItem("Garansi", "Garansi & klaim spare part.", Icons.Default.Verified, listOf("Gar", "Warranty"), warnaKartuMenu(NavigationItem.MasterData, "Garansi", merah), currentUserRole != null && currentUserRole.hasPermission("Warranty")),
            MasterMenuItem("Jenis", "Kategori barang.", Icons.Default.Category, listOf("Kat"), warnaKartuMenu(NavigationItem.MasterData, "Jenis", merah), currentUserRole != null && currentUserRole.hasPermission("Jenis")),
            MasterMenuItem(productionLabels.bom, "Kelola ${productionLabels.bom}.", Icons.AutoMirrored.Filled.ListAlt, listOf("Prod"), warnaKartuMenu(NavigationItem.MasterData, "BOM", merah), currentUserRole != null && currentUserRole.hasPermission("BOM")),
            MasterMenuItem("Customer", "Data pelanggan.", Icons.Outlined.People, listOf("Mbr"), warnaKartuMenu(NavigationItem.MasterData, "Customer", merah), currentUserRole != null && currentUserRole.hasPermission("Customer")),
            MasterMenuItem("Supplier", "Data pemasok.", Icons.Outlined.LocalShipping, listOf("Log"), warnaKartuMenu(NavigationItem.MasterData, "Supplier", merah), currentUserRole != null && currentUserRole.hasPermission("Supplier")),
            MasterMenuItem("Rekanan", "Kelola ${productionLabels.rekanan}.", Icons.Outlined.Handshake, listOf("Rek", "Partner"), warnaKartuMenu(NavigationItem.MasterData, "Rekanan", merah), currentUserRole != null && currentUserRole.hasPermission("Rekanan")),
            MasterMenuItem("Meja", "Meja restoran.", Icons.Default.TableChart, listOf("Mja"), warnaKartuMenu(NavigationItem.MasterData, "Meja", merah), currentUserRole != null && currentUserRole.hasPermission("Meja")),
            MasterMenuItem("Perusahaan", "Profil identitas.", Icons.Default.Business, listOf("Id"), warnaKartuMenu(NavigationItem.MasterData, "Perusahaan", merah), currentUserRole != null && currentUserRole.hasPermission("Perusahaan")),
            MasterMenuItem("Lokasi", "Cabang outlet.", Icons.Default.Storefront, listOf("Out"), warnaKartuMenu(NavigationItem.MasterData, "Lokasi", merah), currentUserRole != null && currentUserRole.hasPermission("Lokasi")),
            MasterMenuItem("User", "Atur pengguna.", Icons.Outlined.Person, listOf("Acc"), warnaKartuMenu(NavigationItem.MasterData, "User", merah), currentUserRole != null && currentUserRole.hasPermission("Users")),
            MasterMenuItem("Hak Akses", "Atur peran pengguna.", Icons.Default.Security, listOf("Sec"), warnaKartuMenu(NavigationItem.MasterData, "Hak Akses", merah), currentUserRole != null && currentUserRole.hasPermission("Akses")),
            MasterMenuItem("EDC", "Kelola mesin EDC.", Icons.Default.CreditCard, listOf("Pay", "Non-Tunai"), warnaKartuMenu(NavigationItem.MasterData, "EDC", merah), currentUserRole != null && currentUserRole.hasPermission("EDC")),
            MasterMenuItem("Biaya", "Biaya Operasional.", Icons.Outlined.Receipt, listOf("Ops"), warnaKartuMenu(NavigationItem.MasterData, "Biaya", merah), currentUserRole != null && currentUserRole.hasPermission("Biaya")),
            MasterMenuItem("CoA", "Daftar akun", Icons.Default.AccountBalance, listOf("Acc", "Akun"), warnaKartuMenu(NavigationItem.MasterData, "CoA", merah), currentUserRole != null && currentUserRole.hasPermission("CoA")),
            MasterMenuItem("Connected CoA", "Akun default transaksi", Icons.Default.Link, listOf("Acc", "Link"), warnaKartuMenu(NavigationItem.MasterData, "Connected CoA", merah), currentUserRole != null && currentUserRole.hasPermission("ConnectedAccount")),
            MasterMenuItem("PPOB", "Harga jual & margin produk PPOB.", Icons.Default.Payments, listOf("Pulsa", "Harga"), warnaKartuMenu(NavigationItem.MasterData, "PPOB", merah), currentUserRole != null && currentUserRole.hasPermission("PpobHarga"))
        ).filter { it.hasAccess }.filter { tampilMenu(NavigationItem.MasterData, it.title, productionLabels, konteks) }
    }

    // Ponsel Android: menu ditampilkan dengan grid khusus Android
    if (CommonUiDimens.isAndroid && !CommonUiDimens.isWideScreen) {
        // Remembered on the filtered list and computed from the titles alone, so it is
        // recalculated only when the visible set of cards changes.
        val sorotan = remember(menuItems) { sorotanSering(menuItems.map { it.title }) }
        // Only title, description, icon and color are copied into each entry. onClick passes the
        // entry's title back, which must match a bukaMenu branch.
        MenuAndroidGrid(
            entri = menuItems.map { MenuEntriAndroid(it.title, it.description, it.icon, it.color) },
            onClick = { onNavigate(it) },
            modifier = Modifier.padding(top = CommonUiDimens.topPadding),
            sorotan = sorotan
        )
        // Ends the function so the lazy grid below is not also drawn on Android phones.
        return
    }

    // Minimum cell width in dp for the adaptive grid: wider cells on wide screens, narrower ones
    // otherwise.
    val columns = if (CommonUiDimens.isWideScreen) 240 else 160

    // With Adaptive cells, Compose fits as many columns as the width allows at the minimum size
    // and stretches them to fill. For example, about 1000 dp at a 240 dp minimum gives four
    // columns before spacing is taken into account.
    LazyVerticalGrid(
        columns = menuColumns(if (CommonUiDimens.isAndroid && !CommonUiDimens.isWideScreen) GridCells.Fixed(3) else GridCells.Adaptive(columns.dp)),
        modifier = Modifier
            .fillMaxSize()
            .padding(top = CommonUiDimens.topPadding),
        contentPadding = PaddingValues(vertical = CommonUiDimens.spacingXXs),
        verticalArrangement = Arrangement.spacedBy(menuVerticalSpacing(CommonUiDimens.spacingMd)),
        horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd)
    ) {
        // Each card sends its title to onNavigate, which is bukaMenu from MasterDataSection.
        items(menuItems) { item ->
            MenuCard(
                title = item.title,
                description = item.description,
                icon = item.icon,
                color = item.color,
                onClick = { onNavigate(item.title) }
            )
        }
    }
}
