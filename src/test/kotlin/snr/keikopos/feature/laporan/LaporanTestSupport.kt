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
import snr.keikopos.feature.MainScreen
import snr.keikopos.feature.NavigationItem
import snr.keikopos.feature.sections.home_android.LAPORAN_SIDEBAR
import snr.keikopos.feature.transaksi.tunggu
import snr.keikopos.global.AppState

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
