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

/**
 * Each wrapper turns a tab id into the close callback that its screen expects. The lambda captures
 * this tab's own tabId, so the screen closes the tab it was opened in rather than whichever tab is
 * active. The screens take no other argument here, so anything else they need comes from outside
 * this file.
 */
@Composable fun PembelianTab(tabId: String) = PembelianScreen({ DocTabs.closeScreen(tabId) })
@Composable fun StokPerSupplierTab(tabId: String) = StokPerSupplierScreen({ DocTabs.closeScreen(tabId) })
@Composable fun ReturJualTab(tabId: String) = ReturJualScreen({ DocTabs.closeScreen(tabId) })
@Composable fun KaryawanHubTab(tabId: String) = KaryawanHubScreen({ DocTabs.closeScreen(tabId) })

/**
 * New screens follow the same shape: accept the tabId and pass a lambda that calls
 * DocTabs.closeScreen with it. Passing a fixed or different id would make the screen's close
 * action target another tab.
 */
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
 * The accounting screens reuse the same close callback as the transaction screens, so closing them
 * goes through DocTabs in the same way.
 */
@Composable fun JurnalTransaksiTab(tabId: String) = JurnalTransaksiScreen({ DocTabs.closeScreen(tabId) })
@Composable fun ProsesJurnalTab(tabId: String) = ProsesJurnalScreen({ DocTabs.closeScreen(tabId) })
@Composable fun SetorPajakTab(tabId: String) = SetorPajakScreen({ DocTabs.closeScreen(tabId) })
@Composable fun StockUsageTab(tabId: String) = StockUsageScreen({ DocTabs.closeScreen(tabId) })
@Composable fun ReservasiTab(tabId: String) = ReservasiScreen({ DocTabs.closeScreen(tabId) })
@Composable fun SPKTab(tabId: String) = SPKScreen({ DocTabs.closeScreen(tabId) })
/**
 * The service screens are separate tabs, and each gets its own tabId. Closing one of them never
 * closes the others through this callback.
 */
@Composable fun ServiceTicketTab(tabId: String) = ServiceTicketScreen({ DocTabs.closeScreen(tabId) })
@Composable fun DiagnostikTab(tabId: String) = DiagnostikScreen({ DocTabs.closeScreen(tabId) })
@Composable fun ServiceHistoryTab(tabId: String) = ServiceHistoryScreen({ DocTabs.closeScreen(tabId) })
@Composable fun ServiceDashboardTab(tabId: String) = ServiceDashboardScreen({ DocTabs.closeScreen(tabId) })
@Composable fun ReminderServisTab(tabId: String) = ReminderServisScreen({ DocTabs.closeScreen(tabId) })
/**
 * The lambda is created again on each recomposition, but each one calls closeScreen with the same
 * captured tabId, so the screen always closes the same tab.
 */
@Composable fun ResepTab(tabId: String) = ResepScreen({ DocTabs.closeScreen(tabId) })
