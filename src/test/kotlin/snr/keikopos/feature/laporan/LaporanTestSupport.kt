package snr.keikopos.feature.laporan

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import cafe.adriel.voyager.navigator.Navigator
import kotlinx.coroutines.runBlocking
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
    tunggu("Log Void")
    val namaGrup = LAPORAN_SIDEBAR.map { hasText(it.judul) }.reduce { a, b -> a or b }
    onNode(hasScrollToIndexAction() and hasAnyDescendant(namaGrup))
        .performScrollToNode(hasText(laporan, substring = true))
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
