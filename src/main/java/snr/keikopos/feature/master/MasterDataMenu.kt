/*
 * Builds the Master Data menu as an adaptive grid of cards, one for each master screen the
 * logged-in user may open. A card's click calls DocTabs.openScreen with a fixed tab key and title.
 * The screen it hosts gets an onBack that closes that same tab by key through tutup. The card list
 * is built inside remember, keyed on the permission object and the production labels, and is then
 * filtered by each card's boleh flag, so the list order is the order on screen.
 */
package snr.keikopos.feature.master

import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.automirrored.filled.ListAlt
import androidx.compose.material.icons.outlined.Handshake
import snr.keikopos.feature.produksi.BOMScreen
import snr.keikopos.feature.produksi.ProductionLabels
import snr.keikopos.feature.produksi.RekananScreen
import snr.keikopos.feature.akuntansi.coa.CoAScreen
import snr.keikopos.feature.akuntansi.connected_account.ConnectedAccountScreen
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.hasPermission
import snr.keikopos.feature.tabs.DocTabs
import snr.keikopos.global.CommonGradientBackgroundAdaptive
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.MenuCard
import snr.keikopos.global.menuColumns
import snr.keikopos.global.menuVerticalSpacing

/**
 * Data for one menu card: boleh decides whether the card survives the filter, lencana becomes the
 * card's badges, and buka is the click action.
 */
private class KartuMaster(
    val judul: String,
    val keterangan: String,
    val ikon: ImageVector,
    val lencana: List<String>,
    val boleh: Boolean,
    val buka: () -> Unit,
)

/**
 * Kartu layar master yang sudah ada di program (Barang, Jenis, Lokasi, CoA, Connected CoA) untuk bagian Master Data
 * jendela utama, sampai MasterDataSection lengkap bisa dibangun. Tiap layar dibuka sebagai tab
 * dokumen dengan kunci yang sama dengan MasterDataSection; kartu hanya tampil bila level kasir
 * yang login berhak.
 */
@Composable
fun MasterDataMenu(sessionManager: SessionManager) {
    /**
     * A null hak makes every card's boleh false, so the grid ends up empty.
     */
    val hak = sessionManager.currentHakAkses
    /**
     * Closes the first open tab whose key matches; when no tab has the key, firstOrNull gives null
     * and nothing is closed.
     */
    val tutup: (String) -> Unit = { key -> DocTabs.openTabs.firstOrNull { it.key == key }?.let { DocTabs.close(it.id) } }
    /**
     * Labels follow the company's business type and name the BOM card and the Rekanan description;
     * with no company, null is passed to ProductionLabels.get.
     */
    val labels = ProductionLabels.get(sessionManager.currentPerusahaan?.tipeUsaha)
    /**
     * The list is rebuilt only when hak or labels change; tutup reads DocTabs.openTabs when it
     * runs, not when the list is built.
     */
    val kartu = remember(hak, labels) {
        listOf(
            KartuMaster("Barang", "Kelola data barang.", Icons.Default.Inventory2, listOf("Inv", "Stok"), hak != null && hak.hasPermission("Barang")) {
                // The key handed to the content lambda is the one onBack passes to tutup, so Back
                // closes this screen's own tab; the permission name and the tab key differ, as
                // Barang versus MasterBarang.
                DocTabs.openScreen("MasterBarang", "Master Barang") { key -> LatarMaster { BarangScreen(onBack = { tutup(key) }) } }
            },
            KartuMaster("Jenis", "Kategori barang.", Icons.Default.Category, listOf("Kat"), hak != null && hak.hasPermission("Jenis")) {
                DocTabs.openScreen("MasterJenis", "Master Jenis") { key -> LatarMaster { JenisScreen(onBack = { tutup(key) }) } }
            },
            KartuMaster("Lokasi", "Cabang outlet.", Icons.Default.Storefront, listOf("Out"), hak != null && hak.hasPermission("Lokasi")) {
                DocTabs.openScreen("MasterLokasi", "Master Lokasi") { key -> LatarMaster { LokasiScreen(onBack = { tutup(key) }) } }
            },
            KartuMaster("CoA", "Daftar akun", Icons.Default.AccountBalance, listOf("Acc", "Akun"), hak != null && hak.hasPermission("CoA")) {
                DocTabs.openScreen("MasterCoA", "Master CoA") { key -> LatarMaster { CoAScreen(onBack = { tutup(key) }) } }
            },
            KartuMaster("Connected CoA", "Akun default transaksi", Icons.Default.Link, listOf("Acc", "Link"), hak != null && hak.hasPermission("ConnectedAccount")) {
                // Its permission name is ConnectedAccount, not the card title.
                DocTabs.openScreen("MasterConnectedAccount", "Master Connected CoA") { key -> LatarMaster { ConnectedAccountScreen(onBack = { tutup(key) }) } }
            },
            KartuMaster(labels.bom, "Kelola ${labels.bom}.", Icons.AutoMirrored.Filled.ListAlt, listOf("Prod"), hak != null && hak.hasPermission("BOM")) {
                // The card title and the tab title follow labels.bom, while the tab key stays
                // MasterBOM.
                DocTabs.openScreen("MasterBOM", "Master " + labels.bom) { key -> LatarMaster { BOMScreen(onBack = { tutup(key) }) } }
            },
            KartuMaster("Rekanan", "Kelola ${labels.rekanan}.", Icons.Outlined.Handshake, listOf("Rek", "Partner"), hak != null && hak.hasPermission("Rekanan")) {
                // Only the description uses labels.rekanan; the title is fixed.
                DocTabs.openScreen("MasterRekanan", "Master Rekanan") { key -> LatarMaster { RekananScreen(onBack = { tutup(key) }) } }
            },
        ).filter { it.boleh }
    }
    val warna = MaterialTheme.colorScheme.error
    /**
     * The minimum cell width is 240dp on wide screens and 160dp otherwise, passed through
     * menuColumns.
     */
    LazyVerticalGrid(
        columns = menuColumns(GridCells.Adaptive(if (CommonUiDimens.isWideScreen) 240.dp else 160.dp)),
        modifier = Modifier.fillMaxSize().padding(CommonUiDimens.spacingMd),
        contentPadding = PaddingValues(vertical = CommonUiDimens.spacingXXs),
        verticalArrangement = Arrangement.spacedBy(menuVerticalSpacing(CommonUiDimens.spacingMd)),
        horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd),
    ) {
        // Draws one MenuCard for each permitted card, all in the theme's error color; a click runs
        // that card's buka.
        items(kartu) { k ->
            MenuCard(title = k.judul, description = k.keterangan, icon = k.ikon, color = warna, onClick = k.buka, badges = k.lencana)
        }
    }
}

@Composable
private fun LatarMaster(isi: @Composable () -> Unit) {
    // Gives every hosted master screen the full-size adaptive gradient background with tabTag set.
    CommonGradientBackgroundAdaptive(tabTag = true, modifier = Modifier.fillMaxSize()) { isi() }
}
