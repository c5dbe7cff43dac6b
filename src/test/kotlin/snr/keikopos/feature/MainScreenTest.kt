/*
 * Exercises the main window after a kasir1 login written straight into SessionManager, which skips
 * the login screen. The tests cover a document tab opening and closing, switching navigation
 * sections, opening help, logging out, and being sent back when muExpired is null. masukKasir runs
 * before setContent in every test, so the session is in place when the screen first composes.
 * Every wait polls up to 30 seconds for text, and the logout and licence tests both end on the
 * "Login Master" screen.
 */
package snr.keikopos.feature

import androidx.compose.material3.Text
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import snr.keikopos.performClick
import snr.keikopos.runComposeUiTest
import cafe.adriel.voyager.navigator.Navigator
import kotlin.test.Test
import kotlin.test.assertNull
import snr.keikopos.data.SessionManager
import snr.keikopos.feature.tabs.DocTabs
import snr.keikopos.isiKasir
import snr.keikopos.sesiDiBalikLisensi
import snr.keikopos.tenantBaru

@OptIn(ExperimentalTestApi::class)
class MainScreenTest {
    /**
     * Sets up a new tenant, adds kasir1 and saves its login without remember-me. It then blocks
     * until refreshLocalData finishes, so the session's local data is loaded before any screen is
     * composed.
     */
    private fun masukKasir() {
        sesiDiBalikLisensi(tenantBaru())
        isiKasir("kasir1" to "rahasia")
        SessionManager.getInstance().simpanLoginKasir(
            snr.keikopos.db.entities.UserEntity("KASIR1", "KASIR1", "kasir1", "rahasia", "Admin"), "rahasia", ingat = false
        )
        kotlinx.coroutines.runBlocking { SessionManager.getInstance().refreshLocalData() }
    }

    @Test
    fun aDocumentTabOpensAndCloses() = runComposeUiTest {
        masukKasir()
        // DocTabs is reached statically, so tabs left by an earlier test would still be open
        // without this reset.
        DocTabs.reset()
        setContent { Navigator(MainScreen()) }
        // The tab is opened on the UI thread because it changes state that the composed tab strip
        // reads.
        runOnUiThread { DocTabs.openScreen("uji", "Tab Uji") { Text("Isi tab uji") } }
        waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("Isi tab uji")).fetchSemanticsNodes().isNotEmpty() }
        onNodeWithContentDescription("Tutup tab").performClick()
        // Lets the close click recompose before the content is checked as gone.
        waitForIdle()
        onNodeWithText("Isi tab uji").assertDoesNotExist()
        // With its only tab closed, no tab is active.
        assertNull(DocTabs.activeTabId)
    }

    @Test
    fun theNavigationSwitchesSections() = runComposeUiTest {
        masukKasir()
        setContent { Navigator(MainScreen()) }
        onNodeWithText("Tools").performClick()
        waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("Kelola Database")).fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText("Master Data").performClick()
        waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("Kategori barang.")).fetchSemanticsNodes().isNotEmpty() }
        // Switching to Master Data removes the Tools section's entries from view.
        onNodeWithText("Kelola Database").assertDoesNotExist()
    }

    @Test
    fun helpOpensFromTheMenuBar() = runComposeUiTest {
        masukKasir()
        setContent { Navigator(MainScreen()) }
        onNodeWithContentDescription("Bantuan").performClick()
        waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("Mulai dari Sini")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun logoutReturnsToTheLoginScreen() = runComposeUiTest {
        masukKasir()
        setContent { Navigator(MainScreen()) }
        onNodeWithContentDescription("Keluar").performClick()
        waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("Login Master")).fetchSemanticsNodes().isNotEmpty() }
        // Logging out clears the session's user id as well as changing the screen.
        assertNull(SessionManager.getInstance().userId)
    }

    @Test
    fun anUnverifiedLicenceSendsTheMainWindowBackToLogin() = runComposeUiTest {
        masukKasir()
        // Setting muExpired to null sends the main screen back to the master login, which the test
        // name calls an unverified licence.
        SessionManager.getInstance().muExpired = null
        setContent { Navigator(MainScreen()) }
        waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("Login Master")).fetchSemanticsNodes().isNotEmpty() }
    }
}
