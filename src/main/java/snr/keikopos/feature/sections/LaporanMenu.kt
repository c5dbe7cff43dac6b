/*
 * Shows the report section as a grid of report groups and lets the user open, filter and export
 * each report. Groups come from LAPORAN_SIDEBAR, filtered by business type, company settings, data
 * visibility flags and permissions. Tapping a card either opens a document tab for screen-based
 * reports or stores the title in selectedReport, which brings up ReportFilterDialog. The dialog's
 * export button calls jalankan. jalankan routes the title to the matching generator, passing the
 * shared filter states, then writes a result message. Generators that set reportUrl and showViewer
 * cause the whole section to be replaced by ReportViewer until it is closed.
 */
package snr.keikopos.feature.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.Assessment
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.PointOfSale
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.io.File
import kotlinx.coroutines.launch
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.hasPermission
import snr.keikopos.feature.NavigationItem
import snr.keikopos.feature.akuntansi.laporan.BukuBesarScreen
import snr.keikopos.feature.akuntansi.laporan.LabaRugiScreen
import snr.keikopos.feature.akuntansi.laporan.NeracaScreen
import snr.keikopos.feature.laporan.ReportFilterDialog
import snr.keikopos.feature.laporan.getFilterConfig
import snr.keikopos.feature.laporan.hitung_kas.HitungKasScreen
import snr.keikopos.feature.laporan.pajak.ProfilPajak
import snr.keikopos.feature.laporan.pajak.ProgresPajak
import snr.keikopos.feature.laporan.penjualan.SalesSummaryLevel
import snr.keikopos.feature.laporan.rekap_kasir.RekapKasirScreen
import snr.keikopos.feature.laporan.stock.ui.StokPerSupplierScreen
import snr.keikopos.feature.laporan.tempDir
import snr.keikopos.feature.produksi.ProductionLabels
import snr.keikopos.feature.sections.home_android.LAPORAN_SIDEBAR
import snr.keikopos.feature.sections.home_android.laporanGrupTerlihat
import snr.keikopos.feature.sections.home_android.laporanItemTerlihat
import snr.keikopos.feature.tabs.DocTabs
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.MenuCard
import snr.keikopos.global.menuColumns
import snr.keikopos.services.ReportViewer
import snr.keikopos.services.rememberFileDownloader

/** Laporan ringkasan penjualan dan tingkat rinciannya. */
private val LEVEL_PENJUALAN = mapOf(
    "Sales Sumaries" to SalesSummaryLevel.SUMMARY,
    "Sales Sumaries NoDetail" to SalesSummaryLevel.NO_DETAIL,
    "Sales Sumaries With Detail" to SalesSummaryLevel.WITH_DETAIL,
    "Sales Sumaries WIth More Detail" to SalesSummaryLevel.MORE_DETAIL,
    "Sales Sumaries BKP/NonBKP" to SalesSummaryLevel.BKP_NON_BKP,
)

/**
 * These titles go to generateLaporanStok, which receives the category and location filters but not
 * the period.
 */
private val LAPORAN_STOK = setOf("Stock", "Nilai Stock", "Perhitungan Stok")

/** Paket pajak (grup Pajak): workbook ringkasan + lampiran, lihat [laporanPaketPajak]. */
private const val PAKET_PAJAK = "Paket Pajak"

/**
 * Bagian Laporan jendela utama: grup laporan dari [LAPORAN_SIDEBAR] yang boleh dibuka level
 * kasir; laporan berfilter membuka sheet filter ([ReportFilterDialog]) lalu TAMPILKAN (HTML) atau EXCEL, laporan
 * berlayar (akuntansi, stok per supplier) dibuka sebagai tab dokumen.
 */
@Composable
fun LaporanMenu(sessionManager: SessionManager) {
    // The repository switcher, file downloader and coroutine scope come from the composition and
    // are handed to the generators.
    val repositorySwitcher = LocalRepositorySwitcher.current
    val fileDownloader = rememberFileDownloader()
    val scope = rememberCoroutineScope()
    val labels = ProductionLabels.get(sessionManager.currentPerusahaan?.tipeUsaha)

    // A non-empty title keeps the filter sheet open and also selects the generator branch in
    // jalankan.
    val selectedReport = remember { mutableStateOf("") }
    // The default period runs from the first day of the current month to today, held as ISO
    // yyyy-MM-dd strings.
    val dari = remember { mutableStateOf(java.time.LocalDate.now().withDayOfMonth(1).toString()) }
    val sampai = remember { mutableStateOf(java.time.LocalDate.now().toString()) }
    val selectedCustomer = remember { mutableStateOf("") }
    val selectedUserId = remember { mutableStateOf("") }
    val selectedBarang = remember { mutableStateOf("") }
    // The supplier, customer and item selections hold codes set by the dialog's select callbacks.
    val selectedSupplier = remember { mutableStateOf("") }
    val selectedJenis = remember { mutableStateOf("") }
    val selectedLokasi = remember { mutableStateOf("") }
    val reportUrl = remember { mutableStateOf("") }
    val showViewer = remember { mutableStateOf(false) }
    // hasil holds the message shown under the sheet. sedang is true while a report is running.
    val hasil = remember { mutableStateOf("") }
    val sedang = remember { mutableStateOf(false) }
    // Both flags start false, so groups that depend on them stay hidden until
    // laporanMenuAdaVisibility sets them.
    val adaUnit = remember { mutableStateOf(false) }
    val adaProduksi = remember { mutableStateOf(false) }
    val profilPajak = remember { mutableStateOf(ProfilPajak()) }
    val progresPajak = remember { mutableStateOf<ProgresPajak?>(null) }

    // Keyed on Unit, so the visibility check runs once each time the section enters composition.
    LaunchedEffect(Unit) { laporanMenuAdaVisibility(adaUnit, adaProduksi) }

    val hakAkses = sessionManager.currentHakAkses
    // With no access rights loaded, every permission check is false.
    val punya: (String) -> Boolean = { key -> hakAkses?.hasPermission(key) == true }
    // The company counts as PKP only when pkp is exactly 1. A missing company gives 0, which is
    // false.
    val pkp = (sessionManager.currentPerusahaan?.pkp ?: 0) == 1
    // The visible groups are recomputed on every recomposition, so they follow changes to adaUnit
    // and adaProduksi.
    val grup = LAPORAN_SIDEBAR.filter {
        laporanGrupTerlihat(it, sessionManager.currentPerusahaan?.tipeUsaha, adaUnit.value, adaProduksi.value, pkp, punya)
    }

    // Screen-based reports open as a document tab under a fixed key. Every other title is stored
    // in selectedReport, which opens the filter sheet. Any old result text is cleared first.
    val bukaLaporan: (String) -> Unit = { judul ->
        hasil.value = ""
        when (judul) {
            "Hitung Kas" -> DocTabs.openScreen(key = "LaporanHitungKas", title = judul, content = { key -> HitungKasScreen(onBack = { DocTabs.closeScreen(key) }) })
            "Log Void" -> DocTabs.openScreen(key = "LaporanVoidLog", title = judul, content = { key -> VoidLogTab(key) })
            "Diskon Override" -> DocTabs.openScreen(key = "LaporanDiskonOverride", title = judul, content = { key -> DiskonOverrideTab(key) })
            "PPN Keluaran" -> DocTabs.openScreen(key = "LaporanPpnKeluaran", title = judul, content = { key -> PpnKeluaranTab(key) })
            "PPN Masukan" -> DocTabs.openScreen(key = "LaporanPpnMasukan", title = judul, content = { key -> PpnMasukanTab(key) })
            "Neraca - Skontro" -> DocTabs.openScreen(key = "LaporanNeraca", title = judul, content = { key -> NeracaScreen(onBack = { DocTabs.closeScreen(key) }) })
            "Laba Rugi" -> DocTabs.openScreen(key = "LaporanLabaRugi", title = judul, content = { key -> LabaRugiScreen(onBack = { DocTabs.closeScreen(key) }) })
            "Buku Besar" -> DocTabs.openScreen(key = "LaporanBukuBesar", title = judul, content = { key -> BukuBesarScreen(onBack = { DocTabs.closeScreen(key) }) })
            "Stok per Supplier" -> DocTabs.openScreen(key = "LaporanStokPerSupplier", title = judul, content = { key -> StokPerSupplierScreen(onBack = { DocTabs.closeScreen(key) }) })
            "Rekap Kasir" -> DocTabs.openScreen(key = "LaporanRekapKasir", title = judul, content = { key -> RekapKasirScreen(onBack = { DocTabs.closeScreen(key) }) })
            else -> selectedReport.value = judul
        }
    }

    // Permintaan "buka laporan X" dari layar lain membuka laporan itu.
    LaunchedEffect(MenuRequest.pending) { laporanMenuOpenFilter(bukaLaporan) }

    // The file name replaces each run of non-alphanumeric characters with one underscore, then
    // appends the period. For example, "Sales & Stock" becomes "Sales_Stock_<dari>_<sampai>".
    // reportUrl is cleared before the run so that a previous report cannot pass the success check.
    val jalankan: (String) -> Unit = { type ->
        val nama = selectedReport.value
        val fileName = nama.replace(Regex("[^A-Za-z0-9]+"), "_") + "_" + dari.value + "_" + sampai.value
        sedang.value = true
        hasil.value = ""
        reportUrl.value = ""
        scope.launch {
            // Only generateLaporanTambahan can return a message to show in place of the file
            // check.
            var pesan: String? = null
            // The branches are tried in order, and the first set or name that matches the title
            // wins.
            val level = LEVEL_PENJUALAN[nama]
            if (level != null) {
                // Summary-level sales reports receive the filter states themselves rather than a
                // snapshot.
                generateLaporan(repositorySwitcher, level, type, fileName, fileDownloader, dari, sampai,
                    selectedCustomer, selectedUserId, selectedBarang, selectedReport, reportUrl, showViewer)
            } else if (nama in LAPORAN_STOK) {
                // Stock reports receive only the category and location states.
                generateLaporanStok(repositorySwitcher, type, fileName, fileDownloader, selectedJenis,
                    selectedLokasi, selectedReport, reportUrl, showViewer)
            } else if (nama in LAPORAN_PEMBELIAN) {
                // Purchase reports receive the period, location, supplier and item states.
                generateLaporanPembelian(repositorySwitcher, type, fileName, fileDownloader, dari, sampai,
                    selectedLokasi, selectedSupplier, selectedBarang, selectedReport, reportUrl, showViewer)
            } else if (nama == "Daftar Produk") {
                // The product list is built by a task object that runs straight away.
                LaporanProdukTask(repositorySwitcher, sessionManager, type, fileName, fileDownloader, selectedJenis,
                    selectedSupplier, selectedBarang, selectedReport, reportUrl, showViewer).run()
            } else if (nama in LAPORAN_TAMBAHAN) {
                // The company name falls back to empty. The filter is a snapshot of the current
                // values taken at this moment.
                generateLaporanTambahan(repositorySwitcher, sessionManager.currentPerusahaan?.naPer.orEmpty(), type, fileName,
                    fileDownloader, FilterLaporan(dari.value, sampai.value, selectedCustomer.value, selectedUserId.value,
                        selectedBarang.value, selectedLokasi.value), selectedReport, reportUrl, showViewer)?.let { pesan = it }
            } else if (nama == PAKET_PAJAK) {
                // Paket pajak hanya berupa workbook: kedua tombol membuatnya.
                laporanPaketPajak(repositorySwitcher, sessionManager, fileName, fileDownloader, progresPajak, dari, sampai,
                    profilPajak, selectedReport)
            }
            // && binds tighter than ||, so the workbook path is checked for an Excel export of a
            // non-HTML-only report, and always for the tax package, even from TAMPILKAN. In every
            // other case the check uses the HTML path the generator left in reportUrl.
            val berkas = if (type == "EXCEL" && nama !in LAPORAN_HTML_SAJA || nama == PAKET_PAJAK) "$tempDir/$fileName.xlsx" else reportUrl.value
            // A returned message wins. Otherwise an existing file yields its path, and anything
            // else yields the failure text.
            hasil.value = pesan ?: if (berkas.isNotEmpty() && File(berkas).exists()) "Laporan tersimpan: $berkas"
            else "Gagal membuat laporan $nama"
            // Clearing the busy flag lets the next export through, because onExport ignores clicks
            // while sedang is true.
            sedang.value = false
        }
    }

    // While a report is being viewed, the viewer replaces the whole section, and the grid below is
    // not composed.
    if (showViewer.value && reportUrl.value.isNotEmpty()) {
        // The file is read again only when reportUrl changes. A read failure shows an empty page.
        val html = remember(reportUrl.value) { runCatching { File(reportUrl.value).readText() }.getOrDefault("") }
        // Closing only hides the viewer; reportUrl keeps the last path.
        ReportViewer(htmlContent = html, onClose = { showViewer.value = false })
        return
    }

    Column(Modifier.fillMaxSize().padding(top = CommonUiDimens.topPadding)) {
        // The filter sheet and the status text below it appear only while a report is selected.
        if (selectedReport.value.isNotEmpty()) {
            // Sort and status are fixed to empty, and their change callbacks do nothing. The
            // supplier, customer and item clicks do nothing either, so selections arrive only
            // through the select callbacks, which store the code.
            ReportFilterDialog(
                reportName = selectedReport.value,
                config = getFilterConfig(selectedReport.value),
                sessionManager = sessionManager,
                dari = dari.value, sampai = sampai.value,
                selectedJenis = selectedJenis.value, selectedLokasi = selectedLokasi.value,
                selectedSupplier = selectedSupplier.value, selectedCustomer = selectedCustomer.value, selectedBarang = selectedBarang.value,
                selectedSort = "", selectedUserId = selectedUserId.value, selectedStatus = "",
                profilPajak = profilPajak.value, onProfilPajakChange = { profilPajak.value = it },
                progresPajak = progresPajak.value,
                onDariChange = { dari.value = it },
                onSampaiChange = { sampai.value = it },
                onJenisChange = { selectedJenis.value = it },
                onLokasiChange = { selectedLokasi.value = it },
                onSupplierClick = {}, onCustomerClick = {}, onBarangClick = {},
                onSortChange = {},
                onUserIdChange = { selectedUserId.value = it },
                onStatusChange = {},
                onExport = { if (!sedang.value) jalankan(it) },
                // Sheet filter tidak punya tombol kosongkan: menutupnya melepas pilihan supplier/customer/barang.
                onDismiss = { selectedReport.value = ""; hasil.value = ""; selectedSupplier.value = ""; selectedCustomer.value = ""; selectedBarang.value = "" },
                onSupplierSelect = { selectedSupplier.value = it.kode },
                onCustomerSelect = { selectedCustomer.value = it.kode },
                onBarangSelect = { selectedBarang.value = it.kode },
            )
            // The progress text and the result message sit under the sheet. Both are cleared when
            // a new report is opened.
            Column(Modifier.fillMaxWidth().padding(CommonUiDimens.spacingMd)) {
                if (sedang.value) Text("Membuat laporan...")
                if (hasil.value.isNotEmpty()) Text(hasil.value, style = MaterialTheme.typography.bodySmall)
            }
        }

        // Cards are at least 240 dp wide on wide screens and at least 160 dp wide otherwise.
        LazyVerticalGrid(
            columns = menuColumns(GridCells.Adaptive(if (CommonUiDimens.isWideScreen) 240.dp else 160.dp)),
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(vertical = CommonUiDimens.spacingXXs),
            verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd),
            horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd)
        ) {
            // Each group adds a header that spans the full width, followed by its visible cards.
            grup.forEach { g ->
                item(span = { GridItemSpan(maxLineSpan) }) {
                    Text(g.judul, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(top = CommonUiDimens.spacingSm))
                }
                // Items are filtered by permission for each group. The card icon follows the group
                // title, falling back to the Assessment icon.
                items(laporanItemTerlihat(g, punya)) { item ->
                    MenuCard(
                        title = item.title,
                        description = g.judul,
                        icon = when (g.judul) {
                            "Penjualan" -> Icons.Default.PointOfSale
                            "Stock" -> Icons.Default.Inventory2
                            "Pembelian" -> Icons.Default.ShoppingCart
                            "Akuntansi" -> Icons.Default.AccountBalance
                            else -> Icons.Default.Assessment
                        },
                        color = MaterialTheme.colorScheme.primary,
                        onClick = { bukaLaporan(item.title) }
                    )
                }
            }
        }
    }
}
