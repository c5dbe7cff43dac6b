package snr.keikopos.feature.transaksi

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Assignment
import androidx.compose.material.icons.automirrored.filled.CallSplit
import androidx.compose.material.icons.automirrored.filled.NoteAdd
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.automirrored.outlined.ReceiptLong
import androidx.compose.material.icons.automirrored.outlined.Redo
import androidx.compose.material.icons.automirrored.outlined.Undo
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.PointOfSale
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PrecisionManufacturing
import snr.keikopos.feature.produksi.ProductionLabels
import snr.keikopos.feature.akuntansi.jurnal.JurnalTransaksiScreen
import snr.keikopos.feature.akuntansi.jurnal.ProsesJurnalScreen
import snr.keikopos.feature.akuntansi.pajak.SetorPajakScreen
import snr.keikopos.feature.produksi.SPKScreen
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material.icons.outlined.AttachMoney
import androidx.compose.material.icons.outlined.Receipt
import androidx.compose.material.icons.outlined.Wallet
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material.icons.outlined.RequestQuote
import snr.keikopos.feature.transaksi.expedisi.ExpedisiScreen
import snr.keikopos.feature.transaksi.pembayaran_hutang.PembayaranHutangScreen
import snr.keikopos.feature.transaksi.penerimaan_piutang.PenerimaanPiutangScreen
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.hasPermission
import snr.keikopos.feature.laporan.stock.ui.StokPerSupplierScreen
import snr.keikopos.desktop.PenjualanWindowManager
import snr.keikopos.feature.tabs.DocTabs
import snr.keikopos.feature.NavigationItem
import snr.keikopos.feature.sections.home_android.KonteksMenu
import snr.keikopos.feature.sections.home_android.tampilMenu
import snr.keikopos.feature.transaksi.service_ticket.DiagnostikScreen
import snr.keikopos.feature.transaksi.resep.ResepScreen
import snr.keikopos.feature.transaksi.resto.ReservasiScreen
import snr.keikopos.feature.transaksi.resto.RestoOrderWindowLauncher
import snr.keikopos.feature.transaksi.service_ticket.ReminderServisScreen
import snr.keikopos.feature.transaksi.service_ticket.ServiceDashboardScreen
import snr.keikopos.feature.transaksi.service_ticket.ServiceHistoryScreen
import snr.keikopos.feature.transaksi.service_ticket.ServiceTicketScreen
import androidx.compose.material.icons.automirrored.filled.FactCheck
import androidx.compose.material.icons.filled.Assessment
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Notifications
import snr.keikopos.feature.transaksi.penjualan.SalesOrderScreen
import snr.keikopos.feature.transaksi.biaya_operasional.BiayaOperasionalScreen
import snr.keikopos.feature.transaksi.bilyet_giro.BilyetGiroScreen
import snr.keikopos.feature.transaksi.kas_keluar.KasKeluarScreen
import snr.keikopos.feature.transaksi.kas_keluar.KasMasukScreen
import snr.keikopos.feature.transaksi.pecah_stock.PecahStockScreen
import snr.keikopos.feature.transaksi.pembelian.PembelianScreen
import snr.keikopos.feature.transaksi.penggajian.KaryawanHubScreen
import snr.keikopos.feature.transaksi.resto.StockUsageScreen
import snr.keikopos.feature.transaksi.returbeli.ReturBeliScreen
import snr.keikopos.feature.transaksi.returjual.ReturJualScreen
import snr.keikopos.feature.transaksi.stock_opname.StockOpnameScreen
import snr.keikopos.feature.transaksi.uang_muka_supplier.UangMukaSupplierScreen
import snr.keikopos.feature.transaksi.transfer_stock.TransferStockScreen
import snr.keikopos.global.CommonGradientBackgroundAdaptive
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.MenuCard
import snr.keikopos.global.menuColumns
import snr.keikopos.global.menuVerticalSpacing
import snr.keikopos.models.BeliDetailModel
import snr.keikopos.pastikanKoin

private class KartuStok(
    val judul: String,
    val keterangan: String,
    val ikon: ImageVector,
    val lencana: List<String>,
    val boleh: Boolean,
    val buka: () -> Unit,
)

/**
 * Kartu layar bagian Transaksi (Penjualan, Sales Order, Pembelian, Purchase Order = stok per supplier,
 * Retur Jual, Retur Beli, Transfer, Pecah Stok, Stock Opname, Penggunaan Stok, Uang Muka Supplier,
 * Expedisi, Bilyet Giro, Piutang, Hutang, By Operasional, Kas Keluar, Kas Masuk, Karyawan, Produksi, Jurnal Umum, Proses Jurnal, Setor Pajak) sampai TransaksiSection lengkap bisa dibangun. Tiap layar
 * dibuka sebagai tab dokumen dengan kunci yang sama dengan TransaksiSection; kartu tampil menurut
 * hak akses yang sama, Transfer hanya bila lokasi lebih dari satu.
 */
@Composable
fun TransaksiStokMenu(sessionManager: SessionManager) {
    remember { pastikanKoin() }
    val hak = sessionManager.currentHakAkses
    val lokasiRepository = LocalRepositorySwitcher.current.lokasiRepository
    var jumlahLokasi by remember { mutableStateOf(0) }
    LaunchedEffect(Unit) { jumlahLokasi = runCatching { lokasiRepository.getLokasiList().size }.getOrDefault(0) }
    val tutup: (String) -> Unit = { key -> DocTabs.openTabs.firstOrNull { it.key == key }?.let { DocTabs.close(it.id) } }
    // Kartu servis/resep/reservasi tampil menurut jenis usaha seperti di TransaksiSection (tampilMenu).
    val tipeUsaha = sessionManager.currentPerusahaan?.tipeUsaha
    val labels = ProductionLabels.get(tipeUsaha)
    val kartu = remember(hak, jumlahLokasi, labels, tipeUsaha) {
        listOf(
            KartuStok("Penjualan", "Jual barang ke pelanggan.", Icons.Default.PointOfSale, listOf("POS", "Kasir"), hak?.hasPermission("Penjualan") ?: false) {
                // Usaha F&B membuka jendela Order Restoran, seperti bagian Transaksi.
                if (tipeUsaha == "F&B") RestoOrderWindowLauncher.openWindow() else PenjualanWindowManager.openWindow()
            },
            KartuStok("Sales Order", "Pesanan pelanggan (SO).", Icons.AutoMirrored.Filled.Assignment, listOf("SO", "Pesanan"), hak?.hasPermission("SalesOrder") ?: false) {
                DocTabs.openScreen("SalesOrder", "Sales Order") { key -> Latar { SalesOrderScreen(onBack = { tutup(key) }) } }
            },
            KartuStok("Pembelian", "Terima barang supplier.", Icons.Default.ShoppingCart, listOf("PO", "Stok"), hak?.hasPermission("Pembelian") ?: false) {
                DocTabs.openScreen("Pembelian", "Pembelian") { key -> Latar { PembelianScreen(onClose = { tutup(key) }) } }
            },
            KartuStok("Purchase Order", "Susun PO dari stok supplier.", Icons.AutoMirrored.Filled.Assignment, listOf("PO", "Pesan"), hak == null || hak.hasPermission("LSStokStatus")) {
                DocTabs.openScreen("PurchaseOrder", "Purchase Order") { key ->
                    Latar {
                        StokPerSupplierScreen(onBack = { tutup(key) }, onBuatPesanan = { pemasok, dipesan ->
                            // Pesanan diteruskan ke nota pembelian baru (tab Pembelian) bila kasir boleh membeli.
                            if (hak?.hasPermission("Pembelian") == true) {
                                val pesanan = pemasok to dipesan.map { (b, qty) ->
                                    BeliDetailModel(kodeBarang = b.kode, namaBarang = b.nama, satuan = b.satuan, qty = qty, hpp = b.hpp, subTotal = b.hpp * qty, netto = b.hpp * qty)
                                }
                                tutup("Pembelian")
                                DocTabs.openScreen("Pembelian", "Pembelian") { k -> Latar { PembelianScreen(onClose = { tutup(k) }, pesanan = pesanan) } }
                            }
                        })
                    }
                }
            },
            KartuStok("Retur Jual", "Retur barang customer.", Icons.AutoMirrored.Outlined.Undo, listOf("RJL"), hak?.hasPermission("ReturJual") ?: false) {
                DocTabs.openScreen("ReturJual", "Retur Jual") { key -> Latar { ReturJualScreen(onBack = { tutup(key) }) } }
            },
            KartuStok("Retur Beli", "Retur barang ke supplier.", Icons.AutoMirrored.Outlined.Redo, listOf("RBL"), hak?.hasPermission("ReturBeli") ?: false) {
                DocTabs.openScreen("ReturBeli", "Retur Beli") { key -> Latar { ReturBeliScreen(onBack = { tutup(key) }) } }
            },
            KartuStok("Transfer", "Pindah stok antar lokasi.", Icons.Default.SwapHoriz, listOf("WHS"), hak?.hasPermission("Penggunaan") == true && jumlahLokasi > 1) {
                DocTabs.openScreen("Transfer", "Transfer") { key -> Latar { TransferStockScreen(onBack = { tutup(key) }) } }
            },
            KartuStok("Pecah Stok", "Konversi 1 barang jadi banyak.", Icons.AutoMirrored.Filled.CallSplit, listOf("Konversi"), hak?.hasPermission("PecahStock") == true) {
                DocTabs.openScreen("PecahStok", "Pecah Stok") { key -> Latar { PecahStockScreen(onBack = { tutup(key) }) } }
            },
            KartuStok("Stock Opname", "Sesuaikan stok fisik.", Icons.Default.Inventory, listOf("Adj"), hak?.hasPermission("Penyesuaian") == true) {
                DocTabs.openScreen("StockOpname", "Stock Opname") { key -> Latar { StockOpnameScreen(onBack = { tutup(key) }) } }
            },
            KartuStok("Jurnal Umum", "Jurnal manual (double-entry).", Icons.AutoMirrored.Filled.NoteAdd, listOf("Acc", "Jurnal"), hak?.hasPermission("JurnalUmum") == true) {
                DocTabs.openScreen("JurnalUmum", "Jurnal Umum") { key -> Latar { JurnalTransaksiScreen(onBack = { tutup(key) }) } }
            },
            KartuStok("Proses Jurnal", "Proses jurnal otomatis.", Icons.AutoMirrored.Filled.NoteAdd, listOf("Acc", "Auto"), hak?.hasPermission("ProsesJurnal") == true) {
                DocTabs.openScreen("ProsesJurnal", "Proses Jurnal") { key -> Latar { ProsesJurnalScreen(onBack = { tutup(key) }) } }
            },
            KartuStok("Setor Pajak", "Kewajiban masa + setoran pajak.", Icons.Default.AccountBalance, listOf("Acc", "Pajak"), hak?.hasPermission("SetorPajak") == true) {
                DocTabs.openScreen("SetorPajak", "Setor Pajak") { key -> Latar { SetorPajakScreen(onBack = { tutup(key) }) } }
            },
            KartuStok("Penggunaan Stok", "Stok terpakai harian.", Icons.Default.Inventory, listOf("Stok", "Used"), hak?.hasPermission("Penggunaan") == true) {
                DocTabs.openScreen("PenggunaanStok", "Penggunaan Stok") { key -> StockUsageScreen(onBack = { tutup(key) }) }
            },
            KartuStok("Uang Muka Supplier", "DP / termin ke supplier.", Icons.Default.Payments, listOf("DP", "Termin"), hak?.hasPermission("UangMukaSupplier") == true) {
                DocTabs.openScreen("UangMukaSupplier", "Uang Muka Supplier") { key -> Latar { UangMukaSupplierScreen(onBack = { tutup(key) }) } }
            },
            KartuStok("Expedisi", "Expedisi & ongkir.", Icons.Default.LocalShipping, listOf("EXP"), hak?.hasPermission("Expedisi") == true) {
                DocTabs.openScreen("Expedisi", "Expedisi") { key -> Latar { ExpedisiScreen(onBack = { tutup(key) }) } }
            },
            KartuStok("Bilyet Giro", "Kelola data Bilyet Giro.", Icons.AutoMirrored.Outlined.ReceiptLong, listOf("BG"), hak?.hasPermission("BilyetGiro") == true) {
                DocTabs.openScreen("BilyetGiro", "Bilyet Giro") { key -> Latar { BilyetGiroScreen(onBack = { tutup(key) }) } }
            },
            KartuStok("Piutang", "Tagihan piutang customer.", Icons.AutoMirrored.Outlined.ReceiptLong, listOf("A/R"), hak?.hasPermission("Piutang") == true) {
                DocTabs.openScreen("Piutang", "Piutang") { key -> Latar { PenerimaanPiutangScreen(onBack = { tutup(key) }) } }
            },
            KartuStok("Hutang", "Hutang ke supplier.", Icons.Outlined.RequestQuote, listOf("A/P"), hak?.hasPermission("Hutang") == true) {
                DocTabs.openScreen("Hutang", "Hutang") { key -> Latar { PembayaranHutangScreen(onBack = { tutup(key) }) } }
            },
            KartuStok("By Operasional", "Biaya rutin operasional.", Icons.Outlined.Receipt, listOf("Ops"), hak?.hasPermission("ByOperasional") == true) {
                DocTabs.openScreen("BiayaOperasional", "By Operasional") { key -> Latar { BiayaOperasionalScreen(onBack = { tutup(key) }) } }
            },
            KartuStok("Kas Keluar", "Pencatatan pengeluaran kas.", Icons.Outlined.AttachMoney, listOf("KK"), hak?.hasPermission("KasKeluar") == true) {
                DocTabs.openScreen("KasKeluar", "Kas Keluar") { key -> Latar { KasKeluarScreen(onBack = { tutup(key) }) } }
            },
            KartuStok("Kas Masuk", "Pencatatan penerimaan kas.", Icons.Outlined.Wallet, listOf("KM"), hak?.hasPermission("KasMasuk") == true) {
                DocTabs.openScreen("KasMasuk", "Kas Masuk") { key -> Latar { KasMasukScreen(onDismiss = { tutup(key) }) } }
            },
            KartuStok("Karyawan", "Gaji, kas bon, pelunasan gaji.", Icons.Default.Person, listOf("Gaji", "Kas Bon"), hak?.hasPermission("Gaji") == true) {
                DocTabs.openScreen("Karyawan", "Karyawan") { key -> Latar { KaryawanHubScreen(onBack = { tutup(key) }) } }
            },
            KartuStok(labels.menuProduksi, labels.subtitle, Icons.Default.PrecisionManufacturing, listOf("Prod"), hak?.hasPermission("SPK") == true) {
                DocTabs.openScreen("SPK", labels.menuProduksi) { key -> Latar { SPKScreen(onPop = { tutup(key) }) } }
            },
            KartuStok("Tiket Servis", "Tiket servis perangkat.", Icons.Default.Build, listOf("Servis"), hak?.hasPermission("ServiceTicket") == true) {
                DocTabs.openScreen("TiketServis", "Tiket Servis") { key -> Latar { ServiceTicketScreen(onBack = { tutup(key) }) } }
            },
            KartuStok("Diagnostik", "Checklist pemeriksaan servis.", Icons.AutoMirrored.Filled.FactCheck, listOf("Servis"), hak?.hasPermission("Diagnostik") == true) {
                DocTabs.openScreen("Diagnostik", "Diagnostik") { key -> Latar { DiagnostikScreen(onBack = { tutup(key) }) } }
            },
            KartuStok("Riwayat Servis", "Riwayat & biaya per device.", Icons.Default.History, listOf("Servis"), hak?.hasPermission("ServiceTicket") == true) {
                DocTabs.openScreen("RiwayatServis", "Riwayat Servis") { key -> Latar { ServiceHistoryScreen(onBack = { tutup(key) }) } }
            },
            KartuStok("Dashboard Servis", "Antrian tiket per status.", Icons.Default.Assessment, listOf("Servis"), hak?.hasPermission("ServiceTicket") == true) {
                DocTabs.openScreen("DashboardServis", "Dashboard Servis") { key -> Latar { ServiceDashboardScreen(onBack = { tutup(key) }) } }
            },
            KartuStok("Reminder Servis", "Jadwal servis berkala.", Icons.Default.Notifications, listOf("Servis"), hak?.hasPermission("ServiceTicket") == true) {
                DocTabs.openScreen("ReminderServis", "Reminder Servis") { key -> Latar { ReminderServisScreen(onBack = { tutup(key) }) } }
            },
            KartuStok("Reservasi", "Kelola reservasi meja restoran.", Icons.Default.Inventory, listOf("Reservasi"), hak?.hasPermission("Reservasi") == true) {
                DocTabs.openScreen("Reservasi", "Reservasi") { key -> Latar { ReservasiScreen(onBack = { tutup(key) }) } }
            },
            KartuStok("Resep", "Resep dokter & etiket.", Icons.AutoMirrored.Outlined.ReceiptLong, listOf("Rsp", "Apotek"), hak?.hasPermission("Resep") == true) {
                DocTabs.openScreen("Resep", "Resep") { key -> Latar { ResepScreen(onBack = { tutup(key) }) } }
            },
        ).filter { it.boleh }.filter { tampilMenu(NavigationItem.Transaksi, it.judul, labels, KonteksMenu(tipeUsaha, jumlahLokasi)) }
    }
    val warna = MaterialTheme.colorScheme.primary
    LazyVerticalGrid(
        columns = menuColumns(GridCells.Adaptive(if (CommonUiDimens.isWideScreen) 240.dp else 160.dp)),
        modifier = Modifier.fillMaxSize().padding(CommonUiDimens.spacingMd),
        contentPadding = PaddingValues(vertical = CommonUiDimens.spacingXXs),
        verticalArrangement = Arrangement.spacedBy(menuVerticalSpacing(CommonUiDimens.spacingMd)),
        horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd),
    ) {
        items(kartu) { k ->
            MenuCard(title = k.judul, description = k.keterangan, icon = k.ikon, color = warna, onClick = k.buka, badges = k.lencana)
        }
    }
}

@Composable
private fun Latar(isi: @Composable () -> Unit) {
    CommonGradientBackgroundAdaptive(tabTag = true, modifier = Modifier.fillMaxSize()) { isi() }
}
