package snr.keikopos.feature.laporan

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import snr.keikopos.performClick
import androidx.compose.ui.test.performScrollToNode
import cafe.adriel.voyager.navigator.Navigator
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.entities.ExpedisiEntity
import snr.keikopos.feature.transaksi.pembelian.PembelianViewModel
import snr.keikopos.feature.transaksi.pembelian.addItem
import snr.keikopos.feature.transaksi.pembelian.onBiayaPerolehanChange
import snr.keikopos.feature.transaksi.pembelian.onExpedisiSelected
import snr.keikopos.feature.transaksi.pembelian.onHPPChange
import snr.keikopos.feature.transaksi.pembelian.onQtyChange
import snr.keikopos.feature.transaksi.pembelian.onTipeBiayaPerolehanChange
import snr.keikopos.feature.transaksi.pembelian.saveTransaction
import snr.keikopos.feature.transaksi.resto.CartItem
import snr.keikopos.feature.transaksi.resto.RestoOrderAction
import snr.keikopos.feature.transaksi.resto.RestoTaxConfig
import snr.keikopos.models.BarangModel
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.PerusahaanEntity
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.feature.MainScreen
import snr.keikopos.feature.NavigationItem
import snr.keikopos.feature.sections.home_android.LAPORAN_SIDEBAR
import snr.keikopos.feature.tabs.DocTabs
import snr.keikopos.feature.transaksi.isiStokAwal
import snr.keikopos.feature.transaksi.tunggu
import snr.keikopos.global.AppState
import snr.keikopos.isiKasir
import snr.keikopos.sesiDiBalikLisensi
import snr.keikopos.tenantBaru

/**
 * Membuka bagian Laporan jendela utama dan mengklik kartu [laporan]. Daftar digulir sampai
 * kartunya tersusun; daftar dikenali dari nama grup yang tertulis di setiap kartunya, sebab
 * kartu mana pun bisa tergulir keluar.
 */
@OptIn(ExperimentalTestApi::class)
internal fun ComposeUiTest.bukaLaporan(laporan: String) {
    AppState.setSelectedNavigationItem(NavigationItem.Laporan)
    setContent { Navigator(MainScreen()) }
    val namaGrup = LAPORAN_SIDEBAR.map { hasText(it.judul) }.reduce { a, b -> a or b }
    val katalog = hasScrollToIndexAction() and hasAnyDescendant(namaGrup)
    waitUntil(timeoutMillis = 30_000) { onAllNodes(katalog).fetchSemanticsNodes().isNotEmpty() }
    onNode(katalog).performScrollToNode(hasText(laporan, substring = true))
    tunggu(laporan)
    onAllNodesWithText(laporan).onFirst().performClick()
}

/** Admin masuk ke tenant baru milik usaha PKP (PPN 11%) dengan lokasi, barang dan stok awal. */
internal fun masukPkp() {
    sesiDiBalikLisensi(tenantBaru())
    isiKasir("kasir1" to "rahasia")
    SessionManager.getInstance().simpanLoginKasir(UserEntity("KASIR1", "KASIR1", "kasir1", "rahasia", "Admin"), "rahasia", ingat = false)
    runBlocking {
        DatabaseHelper.database.perusahaanDao().upsert(PerusahaanEntity("P1", "Toko PKP", pkp = 1, ppnVal = 11.0))
        SessionManager.getInstance().refreshLocalData()
    }
    DocTabs.reset()
    isiStokAwal()
}

/** Penjualan resto take away 2 KOPI @50.000 dengan setelan PPN resto 11%, dibayar tunai. */
internal fun jualRestoPpn() {
    RestoTaxConfig(ppnPersen = 11.0).simpan()
    val pajak = RestoTaxConfig.muat().hitung(100_000.0)
    runBlocking {
        RestoOrderAction.saveOrder(
            listOf(CartItem("KOPI", "Kopi Bubuk", 50_000.0, 2)), null, "TAKE_AWAY", "",
            pajak.subtotal, pajak.pajakDaerah, pajak.service, pajak.ppn, pajak.grandTotal,
            "TUNAI", pajak.grandTotal, cashAmount = pajak.grandTotal,
        ).getOrThrow()
    }
}

/** Nota beli 2 KOPI @1000 lewat view model pembelian, ongkir 5.000 dihutang ke expedisi [kilat]. */
internal suspend fun simpanBeliKopi(kilat: ExpedisiEntity? = null) {
    val vm = PembelianViewModel(RepositoryHelper.switcher, SessionManager.getInstance())
    // Seperti di layar: data awal (PPN perusahaan) termuat dulu, dan keadaan diubah di thread UI.
    kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
        vm.muatData()
        vm.state = vm.state.copy(selectedBarang = BarangModel("B-KOPI", "KOPI", "Kopi Bubuk", satuan = "PCS"))
        onQtyChange(vm, 2.0)
        onHPPChange(vm, 1000.0)
        addItem(vm)
        if (kilat != null) {
            onExpedisiSelected(vm, kilat.id)
            onBiayaPerolehanChange(vm, 5000.0)
            onTipeBiayaPerolehanChange(vm, "HUTANG_EXPEDISI")
        }
        // Supplier umum tidak boleh hutang: simpan pertama menjadikannya tunai penuh, simpan kedua menyimpan.
        vm.saveTransaction()
        withTimeout(10_000) { while (vm.state.sisa > 0.0) delay(50) }
        vm.saveTransaction()
        withTimeout(30_000) { while (DatabaseHelper.database.beliDao().selectAllHeadList().isEmpty()) delay(50) }
    }
}
