package snr.keikopos.feature.sections.home_android

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Assignment
import androidx.compose.material.icons.automirrored.filled.CallSplit
import androidx.compose.material.icons.automirrored.filled.FactCheck
import androidx.compose.material.icons.automirrored.filled.ListAlt
import androidx.compose.material.icons.automirrored.filled.NoteAdd
import androidx.compose.material.icons.automirrored.filled.ReceiptLong
import androidx.compose.material.icons.automirrored.outlined.ReceiptLong
import androidx.compose.material.icons.automirrored.outlined.Redo
import androidx.compose.material.icons.automirrored.outlined.Undo
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.Assessment
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Business
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.CloudDownload
import androidx.compose.material.icons.filled.Computer
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material.icons.filled.FileDownload
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.Percent
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PointOfSale
import androidx.compose.material.icons.filled.PrecisionManufacturing
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.RequestQuote
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Storage
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material.icons.filled.TableChart
import androidx.compose.material.icons.filled.Today
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material.icons.outlined.AttachMoney
import androidx.compose.material.icons.outlined.Handshake
import androidx.compose.material.icons.outlined.LocalShipping
import androidx.compose.material.icons.outlined.People
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Receipt
import androidx.compose.material.icons.outlined.RequestQuote
import androidx.compose.material.icons.outlined.Wallet
import androidx.compose.ui.graphics.Color

import snr.keikopos.feature.NavigationItem
import snr.keikopos.theme.AppPrimary
import snr.keikopos.theme.ErrorSoft
import snr.keikopos.theme.NeonAqua
import snr.keikopos.theme.OrangeMaterial
import snr.keikopos.theme.OrangeSoft
import snr.keikopos.theme.SuccessSoft
import snr.keikopos.theme.Violet

// Sentinel warna netral pada katalog.
val WARNA_NETRAL = Color.Unspecified

// Katalog menu kanonik per bagian: judul, bagian, label, badge, ikon, warna aksen, dan tujuan navigasi.
val KATALOG_MENU: List<MenuEntry> = listOf(
    // Transaksi
    MenuEntry("Penjualan", NavigationItem.Transaksi, "Penjualan", "POS · Kasir",
        Icons.Default.PointOfSale, AppPrimary, "Penjualan"),
    MenuEntry("Sales Order", NavigationItem.Transaksi, "Sales Order", "SO · Pesanan",
        Icons.AutoMirrored.Filled.Assignment, Violet, "SalesOrder"),
    MenuEntry("Pembelian", NavigationItem.Transaksi, "Pembelian", "PO · Stok",
        Icons.Default.ShoppingCart, SuccessSoft, "Pembelian"),
    MenuEntry("Purchase Order", NavigationItem.Transaksi, "Purchase Order", "PO · Pesan",
        Icons.AutoMirrored.Filled.Assignment, NeonAqua, "LSStokStatus", false),
    MenuEntry("Retur Jual", NavigationItem.Transaksi, "Retur Jual", "RJL",
        Icons.AutoMirrored.Outlined.Undo, ErrorSoft, "ReturJual"),
    MenuEntry("Retur Beli", NavigationItem.Transaksi, "Retur Beli", "RBL",
        Icons.AutoMirrored.Outlined.Redo, OrangeMaterial, "ReturBeli"),
    MenuEntry("Uang Muka Supplier", NavigationItem.Transaksi, "Uang Muka Supplier", "DP · Termin",
        Icons.Default.Payments, Violet, "UangMukaSupplier"),
    MenuEntry("Expedisi", NavigationItem.Transaksi, "Expedisi", "EXP",
        Icons.Default.LocalShipping, NeonAqua, "Expedisi"),
    MenuEntry("Bilyet Giro", NavigationItem.Transaksi, "Bilyet Giro", "BG",
        Icons.AutoMirrored.Outlined.ReceiptLong, OrangeMaterial, "BilyetGiro"),
    MenuEntry("Piutang", NavigationItem.Transaksi, "Piutang", "A/R",
        Icons.AutoMirrored.Outlined.ReceiptLong, SuccessSoft, "Piutang"),
    MenuEntry("Hutang", NavigationItem.Transaksi, "Hutang", "A/P",
        Icons.Outlined.RequestQuote, AppPrimary, "Hutang"),
    MenuEntry("Transfer", NavigationItem.Transaksi, "Transfer", "WHS",
        Icons.Default.SwapHoriz, OrangeSoft, "Penggunaan"), // tujuan: penggunaan stok
    MenuEntry("Pecah Stok", NavigationItem.Transaksi, "Pecah Stok", "Konversi",
        Icons.AutoMirrored.Filled.CallSplit, OrangeSoft, "PecahStock"),
    MenuEntry("Stock Opname", NavigationItem.Transaksi, "Stock Opname", "Adj",
        Icons.Default.Inventory, NeonAqua, "Penyesuaian"),
    MenuEntry("By Operasional", NavigationItem.Transaksi, "By Operasional", "Ops",
        Icons.Outlined.Receipt, NeonAqua, "ByOperasional"),
    MenuEntry("Kas Keluar", NavigationItem.Transaksi, "Kas Keluar", "KK",
        Icons.Outlined.AttachMoney, ErrorSoft, "KasKeluar"),
    MenuEntry("Kas Masuk", NavigationItem.Transaksi, "Kas Masuk", "KM",
        Icons.Outlined.Wallet, SuccessSoft, "KasMasuk"),
    MenuEntry("Jurnal Umum", NavigationItem.Transaksi, "Jurnal Umum", "Acc · Jurnal",
        Icons.AutoMirrored.Filled.NoteAdd, NeonAqua, "JurnalUmum"),
    MenuEntry("Proses Jurnal", NavigationItem.Transaksi, "Proses Jurnal", "Acc · Auto",
        Icons.AutoMirrored.Filled.NoteAdd, Violet, "ProsesJurnal"),
    MenuEntry("Karyawan", NavigationItem.Transaksi, "Karyawan", "Gaji · Kas Bon",
        Icons.Default.Person, OrangeMaterial, "Gaji"),
    MenuEntry("Setor Pajak", NavigationItem.Transaksi, "Setor Pajak", "Acc · Pajak",
        Icons.Default.AccountBalance, OrangeMaterial, "SetorPajak"),
    MenuEntry("Penggunaan Stok", NavigationItem.Transaksi, "Penggunaan Stok", "Stok · Used",
        Icons.Default.Inventory, OrangeMaterial, "Penggunaan"),
    MenuEntry("Reservasi", NavigationItem.Transaksi, "Reservasi", "Reservasi",
        Icons.Default.Inventory, NeonAqua, "Reservasi"),
    // "SPK" membawa label produksi MENU_PRODUKSI.
    MenuEntry("SPK", NavigationItem.Transaksi, "SPK", "Prod",
        Icons.Default.PrecisionManufacturing, NeonAqua.copy(alpha = 0.8f), "SPK",
        labelProduksi = LabelProduksi.MENU_PRODUKSI),
    MenuEntry("Tiket Servis", NavigationItem.Transaksi, "Tiket Servis", "Servis",
        Icons.Default.Build, NeonAqua, "ServiceTicket"),
    MenuEntry("Diagnostik", NavigationItem.Transaksi, "Diagnostik", "Servis",
        Icons.AutoMirrored.Filled.FactCheck, Violet, "Diagnostik"),
    MenuEntry("Riwayat Servis", NavigationItem.Transaksi, "Riwayat Servis", "Servis",
        Icons.Default.History, OrangeMaterial, "ServiceTicket"),
    MenuEntry("Dashboard Servis", NavigationItem.Transaksi, "Dashboard Servis", "Servis",
        Icons.Default.Assessment, SuccessSoft, "ServiceTicket"),
    MenuEntry("Reminder Servis", NavigationItem.Transaksi, "Reminder Servis", "Servis",
        Icons.Default.Notifications, OrangeMaterial, "ServiceTicket"),
    MenuEntry("Resep", NavigationItem.Transaksi, "Resep", "Rsp · Apotek",
        Icons.AutoMirrored.Outlined.ReceiptLong, NeonAqua, "Resep"),
    // Master Data
    MenuEntry("Barang", NavigationItem.MasterData, "Barang", "Inv · Stok",
        Icons.Default.Inventory2, AppPrimary, "Barang"),
    MenuEntry("Device", NavigationItem.MasterData, "Device", "Dev",
        Icons.Default.Computer, OrangeMaterial, "Device"),
    MenuEntry("Mekanik", NavigationItem.MasterData, "Mekanik", "Mek · Teknisi",
        Icons.Default.Build, SuccessSoft, "Mekanik"),
    MenuEntry("Karyawan", NavigationItem.MasterData, "Karyawan", "Kry · NIK · NPWP",
        Icons.Default.Person, NeonAqua, "Karyawan"),
    MenuEntry("Garansi", NavigationItem.MasterData, "Garansi", "Gar · Warranty",
        Icons.Default.Verified, NeonAqua, "Warranty"),
    MenuEntry("Jenis", NavigationItem.MasterData, "Jenis", "Kat",
        Icons.Default.Category, SuccessSoft, "Jenis"),
    // "BOM" membawa label produksi BOM.
    MenuEntry("BOM", NavigationItem.MasterData, "BOM", "Prod",
        Icons.AutoMirrored.Filled.ListAlt, WARNA_NETRAL, "BOM",
        labelProduksi = LabelProduksi.BOM),
    MenuEntry("Customer", NavigationItem.MasterData, "Customer", "Mbr",
        Icons.Outlined.People, NeonAqua, "Customer"),
    MenuEntry("Supplier", NavigationItem.MasterData, "Supplier", "Log",
        Icons.Outlined.LocalShipping, Violet, "Supplier"),
    MenuEntry("Rekanan", NavigationItem.MasterData, "Rekanan", "Rek · Partner",
        Icons.Outlined.Handshake, NeonAqua, "Rekanan"),
    MenuEntry("Meja", NavigationItem.MasterData, "Meja", "Mja",
        Icons.Default.TableChart, OrangeMaterial, "Meja"),
    MenuEntry("Perusahaan", NavigationItem.MasterData, "Perusahaan", "Id",
        Icons.Default.Business, WARNA_NETRAL, "Perusahaan"),
    MenuEntry("Lokasi", NavigationItem.MasterData, "Lokasi", "Out",
        Icons.Default.Storefront, ErrorSoft, "Lokasi"),
    MenuEntry("User", NavigationItem.MasterData, "User", "Acc",
        Icons.Outlined.Person, ErrorSoft, "Users"),
    MenuEntry("Hak Akses", NavigationItem.MasterData, "Hak Akses", "Sec",
        Icons.Default.Security, WARNA_NETRAL, "Akses"),
    MenuEntry("EDC", NavigationItem.MasterData, "EDC", "Pay · Non-Tunai",
        Icons.Default.CreditCard, AppPrimary, "EDC"),
    MenuEntry("Biaya", NavigationItem.MasterData, "Biaya", "Ops",
        Icons.Outlined.Receipt, SuccessSoft, "Biaya"),
    MenuEntry("CoA", NavigationItem.MasterData, "CoA", "Acc · Akun",
        Icons.Default.AccountBalance, NeonAqua, "CoA"),
    MenuEntry("Connected CoA", NavigationItem.MasterData, "Connected CoA", "Acc · Link",
        Icons.Default.Link, Violet, "ConnectedAccount"),
    MenuEntry("PPOB", NavigationItem.MasterData, "PPOB", "Pulsa · Harga",
        Icons.Default.Payments, NeonAqua, "PpobHarga"),
    // Tools
    MenuEntry("Settings", NavigationItem.Tools, "Settings", "Cfg",
        Icons.Default.Settings, WARNA_NETRAL, "Setting"),
    MenuEntry("Kelola Database", NavigationItem.Tools, "KelolaDB", "DB",
        Icons.Default.Storage, NeonAqua, "KelolaDB"),
    MenuEntry("Export / Import", NavigationItem.Tools, "ExportImport", "Data",
        Icons.Default.FileDownload, SuccessSoft, "ExportImport"),
    MenuEntry("Sync Data", NavigationItem.Tools, "Sync Data", "Cloud",
        Icons.Default.Sync, AppPrimary, "SyncData"),
    MenuEntry("Force Sync", NavigationItem.Tools, "ForceSyncChoices", "Force",
        Icons.Default.CloudDownload, SuccessSoft, "SyncData"),
    MenuEntry("Cetak Barcode", NavigationItem.Tools, "CetakBarcode", "Print",
        Icons.Default.Print, SuccessSoft, "PrinterTest"),
    MenuEntry("Cetak Label Harga", NavigationItem.Tools, "CetakLabelHarga", "Harga",
        Icons.Default.Print, SuccessSoft, "PrinterTest"),
    MenuEntry("Test Printer", NavigationItem.Tools, "PrinterTest", "Print",
        Icons.Default.Print, SuccessSoft, "PrinterTest"),
    // Tutup Buku dan Jurnal Penutup memakai tujuan yang sama dengan "Proses Jurnal".
    MenuEntry("Tutup Buku", NavigationItem.Tools, "TutupBuku", "Akunting",
        Icons.Default.Lock, OrangeSoft, "ProsesJurnal"),
    MenuEntry("Jurnal Penutup", NavigationItem.Tools, "JurnalPenutup", "Tahunan",
        Icons.Default.AccountBalance, OrangeMaterial.copy(alpha = 0.8f), "ProsesJurnal"),
    MenuEntry("Cek Jurnal", NavigationItem.Tools, "CekJurnal", "Audit",
        Icons.Default.Search, OrangeSoft.copy(alpha = 0.8f), "JurnalList"),
    MenuEntry("Cross-Check", NavigationItem.Tools, "CrossCheck", "Audit",
        Icons.AutoMirrored.Filled.FactCheck, OrangeMaterial, "JurnalList"),
    MenuEntry("About", NavigationItem.Tools, "About", "Info",
        Icons.Default.Info, NeonAqua, null), // tanpa tujuan navigasi
    // Laporan
    MenuEntry("Rekap Kasir", NavigationItem.Laporan, "Rekap Kasir", "", Icons.Default.Assessment, AppPrimary, null),
    MenuEntry("Log Void", NavigationItem.Laporan, "Log Void", "", Icons.Default.Block, WARNA_NETRAL, null),
    MenuEntry("Diskon Override", NavigationItem.Laporan, "Diskon Override", "", Icons.Default.Percent, WARNA_NETRAL, null),
    MenuEntry("Jurnal Umum", NavigationItem.Laporan, "Jurnal Umum", "", Icons.AutoMirrored.Filled.ListAlt, Violet, null),
    MenuEntry("PPN Keluaran", NavigationItem.Laporan, "PPN Keluaran", "", Icons.Default.RequestQuote, AppPrimary, null),
    MenuEntry("PPN Masukan", NavigationItem.Laporan, "PPN Masukan", "", Icons.Default.RequestQuote, AppPrimary, null),
    MenuEntry("Stok", NavigationItem.Laporan, "Stok", "", Icons.Default.Search, NeonAqua, null),
    MenuEntry("Nilai Stok", NavigationItem.Laporan, "Nilai Stok", "", Icons.Default.Payments, NeonAqua, null),
    MenuEntry("Mutasi Stok", NavigationItem.Laporan, "Mutasi Stok", "", Icons.Default.SwapHoriz, NeonAqua, null),
    MenuEntry("Kartu Piutang", NavigationItem.Laporan, "Kartu Piutang", "", Icons.AutoMirrored.Filled.ReceiptLong, NeonAqua, null),
    MenuEntry("Kartu Hutang", NavigationItem.Laporan, "Kartu Hutang", "", Icons.Default.RequestQuote, Violet, null),
    MenuEntry("Rekap per Nota", NavigationItem.Laporan, "Rekap per Nota", "", Icons.AutoMirrored.Filled.ListAlt, AppPrimary, null),
    MenuEntry("Penjualan Per Item", NavigationItem.Laporan, "Penjualan Per Item", "", Icons.Default.PointOfSale, AppPrimary, null),
    MenuEntry("Penjualan Bulanan per Tahun", NavigationItem.Laporan, "Penjualan Bulanan per Tahun", "", Icons.Default.CalendarMonth, AppPrimary, null),
    MenuEntry("Penjualan Harian per Bulan", NavigationItem.Laporan, "Penjualan Harian per Bulan", "", Icons.Default.Today, AppPrimary, null),
    MenuEntry("Neraca - Skontro", NavigationItem.Laporan, "Neraca - Skontro", "", Icons.Default.AccountBalance, Violet, null),
    MenuEntry("Laba Rugi", NavigationItem.Laporan, "Laba Rugi", "", Icons.Default.Search, Violet, null),
)

// Warna aksen kanonik sebuah menu; null bila label tidak ada di katalog.
fun warnaMenu(bagian: NavigationItem, idKanonik: String): Color? =
    KATALOG_MENU.firstOrNull { it.bagian == bagian && it.kunci == idKanonik }?.warna

// Warna kartu: warna kanonik bila ada; cadangan untuk label di luar katalog
// atau yang warnanya netral.
fun warnaKartuMenu(bagian: NavigationItem, idKanonik: String, cadangan: Color): Color {
    // Lookup is by label within one section, so the same label can appear in different sections
    // (for example "Karyawan" in Transaksi and MasterData) without clashing. If a section holds a
    // label twice, only the first entry counts. Some Tools entries have a title that differs from
    // their label: "KelolaDB" finds the entry whose title is "Kelola Database".
    val warna = warnaMenu(bagian, idKanonik)
    // A missing entry and a neutral entry are treated the same here, so a card always gets a real
    // colour. For example, (MasterData, "Penjualan", c) finds nothing because "Penjualan" exists
    // only under Transaksi, so c is returned. (MasterData, "BOM", c) finds the BOM entry, whose
    // colour is WARNA_NETRAL, so c is returned. (Transaksi, "Penjualan", c) returns AppPrimary.
    // Colours built with copy(alpha = 0.8f), such as the SPK, Jurnal Penutup and Cek Jurnal
    // accents, are never equal to the sentinel, so they are returned unchanged. Unlike
    // warnaEntriSidebar, this never returns null; callers that need to distinguish "no catalog
    // colour" should call warnaMenu directly.
    return if (warna == null || warna == WARNA_NETRAL) cadangan else warna
}

// Warna entri sidebar: null tetap null (tanpa override), warna netral diganti cadangan.
fun warnaEntriSidebar(warna: Color?, cadangan: Color): Color? =
    if (warna == null) null else if (warna == WARNA_NETRAL) cadangan else warna

/**
 * Returns a new list holding one section's entries in the same relative order as KATALOG_MENU, so
 * the UI order of a section is controlled by where entries sit in the catalog. No deduplication is
 * done. Entries that share a destination or icon, such as the five "Servis" entries in Transaksi,
 * all appear. Because the filter uses only the bagian field, passing a NavigationItem that no
 * entry uses yields an empty list rather than an error.
 */
fun katalogBagian(bagian: NavigationItem): List<MenuEntry> =
    KATALOG_MENU.filter { it.bagian == bagian }

// Cari cepat: substring case-insensitive terhadap judul, badge, dan nama bagian.
// Urutan mengikuti urutan katalog.
fun cariMenu(kata: String): List<MenuEntry> {
    // Trimming and lowercasing both sides makes the match ignore surrounding spaces and letter
    // case, so "  POS " becomes "pos". Kotlin's lowercase() uses the invariant locale, so the
    // result does not depend on the device language.
    val q = kata.trim().lowercase()
    // This guard is needed because every string contains the empty string. Without it, an empty or
    // all-space query would return the whole catalog instead of no results.
    if (q.isBlank()) return emptyList()
    // The searched text joins title, badge and section title with single spaces, so a query can
    // span field boundaries. For example, "penjualan pos" matches the Penjualan entry through
    // "penjualan pos · kasir …". The lookup label is not searched, so "keloladb" does not find
    // "Kelola Database" unless the section title happens to contain it. Laporan entries have an
    // empty badge, which leaves two spaces between title and section title. Entries with the same
    // title in different sections, such as "Jurnal Umum" in Transaksi and in Laporan, are both
    // returned in catalog order.
    return KATALOG_MENU.filter { entri ->
        "${entri.title} ${entri.badge} ${entri.bagian.title}".lowercase().contains(q)
    }
}
