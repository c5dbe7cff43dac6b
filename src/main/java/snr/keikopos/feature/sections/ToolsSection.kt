/*
 * Shows the tools section as a grid of cards. Each card pairs a title, description, icon, badge,
 * colour and access flag with an action that opens the tool. The card list is built once per
 * change of access rights, theme colour or navigator, and cards without access are filtered out
 * before the grid renders them. Some tools always open as a document tab through
 * DocTabs.openScreen. Others go through bukaAlat, which falls back to pushing a full-screen
 * Voyager screen when tabs are disabled and a navigator exists. Every tab's content is wrapped in
 * LatarTab, and its back action calls tutupTab with the same key it was opened with.
 */
package snr.keikopos.feature.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudDownload
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material.icons.filled.EventAvailable
import androidx.compose.material.icons.filled.FactCheck
import androidx.compose.material.icons.filled.FileDownload
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Storage
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.Navigator
import snr.keikopos.data.SessionManager
import snr.sollero.feature.sync.TransaksiPendingFullScreenBinding
import snr.sollero.feature.tools.BarcodePrintFullScreenBinding
import snr.sollero.feature.tools.CekJurnalFullScreenBinding
import snr.sollero.feature.tools.ExportImportFullScreenBinding
import snr.sollero.feature.tools.ForceSyncChoicesFullScreenBinding
import snr.sollero.feature.tools.KelolaDatabaseFullScreenBinding
import snr.sollero.feature.tools.LabelHargaPrintFullScreenBinding
import snr.sollero.feature.tools.TutupBukuFullScreenBinding
import snr.keikopos.db.entities.hasPermission
import snr.keikopos.feature.tabs.DocTabs
import snr.keikopos.feature.sync.TransaksiPendingScreen
import snr.keikopos.feature.tools.BarcodePrintScreen
import snr.keikopos.feature.tools.CekJurnalScreen
import snr.keikopos.feature.tools.ExportImportScreen
import snr.keikopos.feature.tools.ForceSyncChoicesScreen
import snr.keikopos.feature.tools.KelolaDatabaseScreen
import snr.keikopos.feature.tools.LabelHargaPrintScreen
import snr.keikopos.feature.tools.LogAktivitasScreen
import snr.keikopos.feature.tools.PerbaikiStokScreen
import snr.keikopos.feature.tools.SettingScreen
import snr.keikopos.feature.tools.TutupBukuScreen
import snr.keikopos.global.CommonGradientBackgroundAdaptive
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.MenuCard
import snr.keikopos.global.menuColumns
import snr.keikopos.global.menuVerticalSpacing
import snr.keikopos.theme.NeonAqua
import snr.keikopos.theme.Violet

/** Tutup tab dokumen yang dibuka dengan [key]. */
private fun tutupTab(key: String) {
    // Only the first open tab with this key is closed. If none is open, nothing happens.
    DocTabs.openTabs.firstOrNull { it.key == key }?.let { DocTabs.close(it.id) }
}

/** Buka alat sebagai tab dokumen; tanpa tab dokumen, layar penuh [layarPenuh] di [navigator]. */
private fun bukaAlat(navigator: Navigator?, key: String, title: String, layarPenuh: () -> Screen, tab: @Composable (key: String) -> Unit) {
    // The full-screen factory is called only on the navigator path, so a fresh screen instance is
    // built for each push.
    if (DocTabs.isEnabled || navigator == null) DocTabs.openScreen(key, title, content = tab) else navigator.push(layarPenuh())
}

/** Latar polos tab dokumen di bawah layar alat. */
@Composable
private fun LatarTab(isi: @Composable () -> Unit) {
    // The gradient background is drawn in its tab form under the tool content.
    CommonGradientBackgroundAdaptive(tabTag = true, modifier = Modifier.fillMaxSize()) { isi() }
}

/**
 * Bagian Tools jendela utama: kartu alat (pengaturan, kelola database, tutup buku, cek jurnal,
 * log aktivitas) yang boleh
 * dibuka level kasir yang login; tiap alat dibuka sebagai tab dokumen.
 */
@Composable
fun ToolsSection(sessionManager: SessionManager) {
    // With no access rights, every permission-based card is hidden. Log Aktifitas is always shown,
    // and Transaksi Pending depends only on the operation mode.
    val hak = sessionManager.currentHakAkses
    val netral = MaterialTheme.colorScheme.onSurface
    val navigator = LocalNavigator.current
    // sessionManager.operationMode is read inside but is not a remember key. The list therefore
    // reflects the mode as it was at the last rebuild.
    val menuItems = remember(hak, netral, navigator) {
        // The order of this list is the order of the cards in the grid.
        listOf(
            ToolsMenuItem(
                "Settings", "Profil toko, tampilan, printer dan alat kasir.", Icons.Default.Settings,
                listOf("Cfg"), netral, hak != null && hak.hasPermission("Setting"),
            ) {
                // Settings calls DocTabs.openScreen directly rather than bukaAlat, so it has no
                // full-screen fallback.
                DocTabs.openScreen("ToolsSetting", "Settings") { key -> LatarTab { SettingScreen().ContentWithBack { tutupTab(key) } } }
            },
            ToolsMenuItem(
                "Kelola Database", "Backup, restore, reindex dan periksa folder data.", Icons.Default.Storage,
                listOf("DB"), NeonAqua, hak != null && hak.hasPermission("KelolaDB"),
            ) {
                // The KelolaDB permission also gates Import Salesoft and Perbaiki Stok.
                bukaAlat(navigator, "ToolsKelolaDB", "Kelola Database", { KelolaDatabaseFullScreenBinding() }) { key -> LatarTab { KelolaDatabaseScreen(onBackClick = { tutupTab(key) }) } }
            },
            ToolsMenuItem(
                "Import Salesoft", "Ambil master data dari database Salesoft lama (SQL Server).", Icons.Default.Storage,
                listOf("Impor"), NeonAqua, hak != null && hak.hasPermission("KelolaDB"),
            ) {
                // The import dialog is hosted inside a tab, and dismissing it closes that tab.
                DocTabs.openScreen("ToolsImportSalesoft", "Import Salesoft") { key -> LatarTab { snr.keikopos.feature.tools.ImportDataDialog(onDismiss = { tutupTab(key) }) } }
            },
            ToolsMenuItem(
                "Export / Import", "Template Excel; import barang, customer dan supplier.", Icons.Default.FileDownload,
                listOf("Data"), NeonAqua, hak != null && hak.hasPermission("ExportImport"),
            ) {
                bukaAlat(navigator, "ToolsExportImport", "Export / Import", { ExportImportFullScreenBinding() }) { key -> LatarTab { ExportImportScreen(onBack = { tutupTab(key) }) } }
            },
            ToolsMenuItem(
                "Perbaiki Stok", "Hitung ulang stok dari dokumen dan perbaiki yang selisih.", Icons.Default.Inventory,
                listOf("Stok"), NeonAqua, hak != null && hak.hasPermission("KelolaDB"),
            ) {
                // Stock repair always opens as a tab, like Settings.
                DocTabs.openScreen("ToolsPerbaikiStok", "Perbaiki Stok") { key -> LatarTab { PerbaikiStokScreen(onBack = { tutupTab(key) }) } }
            },
            ToolsMenuItem(
                "Cetak Barcode", "Label barcode barang ke printer barcode.", Icons.Default.QrCode,
                listOf("Label"), netral, hak != null && hak.hasPermission("Barang"),
            ) {
                // Both printing tools build a new screen object and show its ContentBody inside
                // the tab.
                bukaAlat(navigator, "ToolsCetakBarcode", "Cetak Barcode", { BarcodePrintFullScreenBinding() }) { key -> LatarTab { BarcodePrintScreen().ContentBody(onBack = { tutupTab(key) }) } }
            },
            ToolsMenuItem(
                "Cetak Label Harga", "Antrian label harga barang ke printer barcode.", Icons.Default.Print,
                listOf("Harga"), netral, hak != null && hak.hasPermission("PrinterTest"),
            ) {
                bukaAlat(navigator, "ToolsCetakLabelHarga", "Cetak Label Harga", { LabelHargaPrintFullScreenBinding() }) { key -> LatarTab { LabelHargaPrintScreen().ContentBody(onBackRequested = { tutupTab(key) }) } }
            },
            ToolsMenuItem(
                "Tutup Buku", "Tutup periode bulanan; jurnal di periode tertutup terkunci.", Icons.Default.EventAvailable,
                listOf("Acc"), netral, hak != null && hak.hasPermission("JurnalUmum"),
            ) {
                // Tutup Buku and Cek Jurnal both require the JurnalUmum permission.
                bukaAlat(navigator, "ToolsTutupBuku", "Tutup Buku", { TutupBukuFullScreenBinding() }) { key -> LatarTab { TutupBukuScreen(onBack = { tutupTab(key) }) } }
            },
            ToolsMenuItem(
                "Cek Jurnal", "Jurnal tidak balance dan akun yang hilang dari CoA.", Icons.Default.FactCheck,
                listOf("Acc"), netral, hak != null && hak.hasPermission("JurnalUmum"),
            ) {
                bukaAlat(navigator, "ToolsCekJurnal", "Cek Jurnal", { CekJurnalFullScreenBinding() }) { key -> LatarTab { CekJurnalScreen(onBack = { tutupTab(key) }) } }
            },
            ToolsMenuItem(
                "Transaksi Pending", "Data yang belum terkirim ke server; kirim sekarang.", Icons.Default.CloudUpload,
                listOf("Sync"), NeonAqua, sessionManager.operationMode != "STAND_ALONE",
            ) {
                // This card is shown in any mode other than "STAND_ALONE", with no permission
                // check.
                bukaAlat(navigator, "ToolsTransaksiPending", "Transaksi Pending", { TransaksiPendingFullScreenBinding() }) { key -> LatarTab { TransaksiPendingScreen(onClose = { tutupTab(key) }) } }
            },
            ToolsMenuItem(
                "Force Sync", "Upload/download paksa transaksi dan data master.", Icons.Default.CloudDownload,
                listOf("Force"), netral, hak != null && hak.hasPermission("SyncData") && sessionManager.operationMode != "STAND_ALONE",
            ) {
                // Force Sync needs both the SyncData permission and a mode other than
                // "STAND_ALONE".
                bukaAlat(navigator, "ToolsForceSync", "Force Sync", { ForceSyncChoicesFullScreenBinding() }) { key -> LatarTab { ForceSyncChoicesScreen(onBack = { tutupTab(key) }) } }
            },
            ToolsMenuItem(
                "Log Aktifitas", "Riwayat aksi operator di perangkat ini.", Icons.Default.History,
                listOf("Log"), Violet, true,
            ) {
                // The activity log card is always shown and always opens as a tab.
                DocTabs.openScreen("ToolsLogAktivitas", "Log Aktifitas") { key -> LatarTab { LogAktivitasScreen(onBack = { tutupTab(key) }) } }
            },
        ).filter { it.hasAccess }
    }

    // The grid uses the same adaptive minimum widths as the report menu, with vertical spacing
    // passed through menuVerticalSpacing.
    LazyVerticalGrid(
        columns = menuColumns(GridCells.Adaptive(if (CommonUiDimens.isWideScreen) 240.dp else 160.dp)),
        modifier = Modifier.fillMaxSize().padding(CommonUiDimens.spacingMd),
        contentPadding = PaddingValues(vertical = CommonUiDimens.spacingXXs),
        verticalArrangement = Arrangement.spacedBy(menuVerticalSpacing(CommonUiDimens.spacingMd)),
        horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd),
    ) {
        // Each card passes its item's onClick straight through, so a tap runs the open action
        // built above.
        items(menuItems) { item ->
            MenuCard(
                title = item.title,
                description = item.description,
                icon = item.icon,
                color = item.color,
                onClick = item.onClick,
                badges = item.badges,
            )
        }
    }
}
