package snr.sollero.feature.sections

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import snr.sollero.data.SessionManager
import snr.sollero.feature.akuntansi.jurnal.JurnalTransaksiScreen
import snr.sollero.feature.akuntansi.jurnal.ProsesJurnalScreen
import snr.sollero.feature.laporan.stock.ui.StokPerSupplierScreen
import snr.sollero.feature.produksi.ProductionLabels
import snr.sollero.feature.produksi.SPKScreen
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
 * Every branch except the grid wraps its screen in a full-size Box, so each sub-screen fills the
 * animated area during the slide.
 */
@Composable
private fun AnimatedContentScope.subScreenContent(
    sessionManager: SessionManager,
    bukaMenu: (String) -> Unit,
    labels: ProductionLabels,
    currentSubScreen: MutableState<String?>,
    screenName: String?
) {
    // Titles are matched by exact string equality, top to bottom. Any title missing from this list
    // falls through to the placeholder screen rather than failing.
    when (screenName) {
        // A null screen name means no sub-screen is open, so the menu grid shows. bukaMenu
        // receives the title the grid picks, and that title should match one of the branches
        // below.
        null -> TransaksiMenuGrid(sessionManager, bukaMenu)
        "By Operasional" -> Box(Modifier.fillMaxSize()) {
            // Every back action sets the state to null. subScreenTransition treats a null target
            // as going back and plays the reverse slide, so the grid enters from above.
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
        // This branch is the only one keyed by a runtime value. It is checked after the literals
        // above, so if menuProduksi equals one of those titles the earlier branch wins. Any later
        // literal with the same text is never reached.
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
            // The "Purchase Order" title opens StokPerSupplierScreen from the stock report
            // package, not a screen from the transaksi package.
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
            // screenName is non-null here because null is handled by the first branch. An
            // unrecognised title is passed through as the placeholder's title.
            PlaceholderTransaksiScreen(screenName) { setCurrentSubScreen(currentSubScreen, null) }
        }
    }
}
