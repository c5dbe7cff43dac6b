package snr.sollero.feature.sections

import androidx.compose.runtime.MutableState
import cafe.adriel.voyager.navigator.Navigator
import snr.sollero.data.SessionManager
import snr.sollero.feature.akuntansi.jurnal.JurnalUmumFullScreenBinding
import snr.sollero.feature.akuntansi.jurnal.ProsesJurnalFullScreenBinding
import snr.sollero.feature.akuntansi.pajak.SetorPajakFullScreenBinding
import snr.sollero.feature.laporan.stock.ui.StokPerSupplierFullScreenBinding
import snr.sollero.feature.produksi.ProductionLabels
import snr.sollero.feature.produksi.SPKFullScreenBinding
import snr.sollero.feature.tabs.DocTabs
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
import snr.sollero.global.CommonUiDimens

// Routes a chosen transaction menu entry to a document tab, a full-screen destination,
// or the inline sub-screen on wide layouts.
private fun onTransaksiMenuSelected(sessionManager: SessionManager, navigator: Navigator, labels: ProductionLabels, currentSubScreen: MutableState<String>, selected: String) {
    // Small-tablet landscape counts as narrow even when the screen reports wide, so those devices
    // push full screens instead of swapping the inline sub-screen.
    val isWide = CommonUiDimens.isWideScreen() && !AppState.responsiveProfile.isSmallTabletLandscape()
    // Read once, so every branch below uses the same tab setting for this selection.
    val useTabs = DocTabs.pakaiTab
    val s = selected
    // Sales ignores both the tab setting and the wide layout. It always opens a separate window
    // when the launcher supports it, otherwise it pushes a full screen.
    if (s == "Penjualan") {
        // A missing company or business type is treated as not F&B and falls through to the
        // general sales path.
        val tipeUsaha = sessionManager.currentPerusahaan?.tipeUsaha
        if (tipeUsaha == "F&B") {
            if (RestoOrderWindowLauncher.isSupported()) {
                RestoOrderWindowLauncher.openWindow()
            } else {
                navigator.push(RestoOrderFullScreenBinding())
            }
        } else {
            if (PenjualanWindowLauncher.isSupported()) {
                PenjualanWindowLauncher.openWindow()
            } else {
                // The desktop sales screen needs a hardware keyboard on a non-Android platform.
                // Every other combination gets the Android layout.
                if (AppState.isHardwareKeyboardAvailable() && !CommonUiDimens.isAndroid()) {
                    navigator.push(PenjualanFullScreenBinding())
                } else {
                    navigator.push(PenjualanAndroidFullScreenBinding())
                }
            }
        }
    } else if (s == "Sales Order") {
        // Because of short-circuiting, openSalesOrderTab runs only when tabs are on. If it returns
        // false, the selection falls back to a full-screen push rather than being dropped.
        if (!useTabs || !openSalesOrderTab()) {
            if (!CommonUiDimens.isAndroid()) {
                navigator.push(SalesOrderFullScreenBinding())
            } else {
                navigator.push(SalesOrderAndroidFullScreenBinding())
            }
        }
    } else if (s == "Daftar Sales Order") {
        // Same fallback as Sales Order: a false result from openSalesOrderListTab still pushes the
        // list screen. This entry has no Android-specific variant.
        if (!useTabs || !openSalesOrderListTab()) {
            navigator.push(SalesOrderListFullScreenBinding())
        }
    } else if (s == "Pembelian") {
        // The first argument is the tab id and carries no spaces. The second is the title shown to
        // the user. In tab mode the binding's Content is drawn inside the tab instead of being
        // pushed onto the navigator.
        if (useTabs) {
            DocTabs.openScreen("Pembelian", "Pembelian") { PembelianFullScreenBinding().Content() }
        } else {
            if (!isWide) {
                navigator.push(PembelianFullScreenBinding())
            } else {
                // The inline sub-screen key is the menu label itself. Renaming a menu entry
                // therefore also changes the key the wide layout receives.
                currentSubScreen.value = "Pembelian"
            }
        }
    } else if (s == "Purchase Order") {
        if (useTabs) {
            // Purchase Order is served by the stock-per-supplier screen, under its own tab id
            // "PurchaseOrder".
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
            // The tab id uses the full "BiayaOperasional" spelling, while the title keeps the
            // abbreviated menu label.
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
        // Stock usage has no inline variant. Without tabs it is always pushed, even on wide
        // layouts.
        if (useTabs) {
            DocTabs.openScreen("PenggunaanStok", "Penggunaan Stok") { StockUsageFullScreenBinding().Content() }
        } else {
            navigator.push(StockUsageFullScreenBinding())
        }
    } else if (s == "Reservasi") {
        // Like stock usage, reservations never set the inline sub-screen and are always pushed
        // when tabs are off.
        if (useTabs) {
            DocTabs.openScreen("Reservasi", "Reservasi") { ReservasiFullScreenBinding().Content() }
        } else {
            navigator.push(ReservasiFullScreenBinding())
        }
    } else if (s == labels.menuProduksi) {
        if (useTabs) {
            // The tab id stays fixed as "SPK" while the title follows the configurable label.
            // Renaming the label therefore does not open a second production tab.
            DocTabs.openScreen("SPK", labels.menuProduksi) { SPKFullScreenBinding().Content() }
        } else {
            if (!isWide) {
                navigator.push(SPKFullScreenBinding())
            } else {
                // The sub-screen key is the runtime label, not a fixed string, so the wide layout
                // has to match on the same value.
                currentSubScreen.value = labels.menuProduksi
            }
        }
    } else if (s == "Tiket Servis") {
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
        // Unmatched labels without tabs always go to the inline sub-screen, even when the layout
        // is not wide, because no push target exists for them here.
        currentSubScreen.value = selected
    }
}
