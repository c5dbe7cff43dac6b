/*
 * Checks the Log Void report. One sale of 3000 is saved today and then voided with a reason
 * through the sale repository, and only then is the main screen shown on the Laporan section. The
 * log must list the note, its reason and a count of one. Moving the period to January 2020 must
 * empty the list and show the no-data message. The teardown resets the shared tabs and navigation
 * item so later tests start from Home.
 */
package snr.keikopos.feature.laporan

import snr.keikopos.kolom
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import snr.keikopos.performClick
import androidx.compose.ui.test.performTextReplacement
import snr.keikopos.runDesktopComposeUiTest
import cafe.adriel.voyager.navigator.Navigator
import java.time.LocalDate
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlinx.coroutines.runBlocking
import snr.keikopos.data.SessionManager
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.feature.MainScreen
import snr.keikopos.feature.NavigationItem
import snr.keikopos.feature.tabs.DocTabs
import snr.keikopos.feature.transaksi.isiStokAwal
import snr.keikopos.feature.transaksi.tunggu
import snr.keikopos.global.AppState
import snr.keikopos.isiKasir
import snr.keikopos.models.JualDetailModel
import snr.keikopos.models.JualHeadModel
import snr.keikopos.sesiDiBalikLisensi
import snr.keikopos.tenantBaru

/** Log Void bagian Laporan: nota yang dibatalkan lewat JualRepository tercatat dan tampil. */
@OptIn(ExperimentalTestApi::class)
class VoidLogTest {

    @AfterTest
    fun bersihkan() {
        DocTabs.reset()
        AppState.setSelectedNavigationItem(NavigationItem.Home)
    }

    @Test
    fun aVoidedNotaShowsInTheVoidLogOfItsPeriodOnly() = runDesktopComposeUiTest(1280, 800) {
        sesiDiBalikLisensi(tenantBaru())
        isiKasir("kasir1" to "rahasia")
        SessionManager.getInstance().simpanLoginKasir(UserEntity("KASIR1", "KASIR1", "kasir1", "rahasia", "Admin"), "rahasia", ingat = false)
        // Run blocking so that the session's local data is loaded before any content is set.
        runBlocking { SessionManager.getInstance().refreshLocalData() }
        DocTabs.reset()
        isiStokAwal()
        runBlocking {
            val jual = RepositoryHelper.switcher.jualRepository
            // The sale has to exist before it can be voided: 2 KOPI at 1500, a total of 3000 paid
            // in full, dated today at 10:00.
            jual.saveJual(
                JualHeadModel("PJ-1", "PJ-1", "${LocalDate.now()} 10:00:00", lokasi = "TK", subTotal = 3000.0, total = 3000.0, bayar = 3000.0),
                listOf(JualDetailModel(id = "", idTrx = "PJ-1", kodeBarang = "KOPI", namaBarang = "Kopi Bubuk", qty = 2.0, harga = 1500.0,
                    satuan = "PCS", lokasi = "TK", hpp = 1000.0, subHpp = 2000.0, subTotal = 3000.0)),
            )
            // The void reason given here is the text the log must display below.
            jual.voidJual("PJ-1", "Salah input harga", "kasir1")
        }

        // The section is chosen before setContent so the main screen opens on Laporan.
        AppState.setSelectedNavigationItem(NavigationItem.Laporan)
        setContent { Navigator(MainScreen()) }
        tunggu("Log Void")
        onAllNodesWithText("Log Void").onFirst().performClick()
        tunggu("Salah input harga")
        // The summary counts one entry; the value that follows "nilai" is not checked.
        tunggu("1 catatan · nilai")
        tunggu("PJ-1")

        // A period in January 2020 excludes today's void.
        kolom("Dari").performTextReplacement("2020-01-01")
        kolom("Sampai").performTextReplacement("2020-01-31")
        tunggu("Tidak ada data void pada periode ini")
        // The reason text is gone from the screen entirely, not merely pushed aside by the
        // message.
        onAllNodesWithText("Salah input harga").assertCountEquals(0)
    }
}
