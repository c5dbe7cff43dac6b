/*
 * Runs a Compose UI test of the master data menu. It builds a fresh tenant with an Admin session
 * and renders the menu above whichever document tab is active. Clicking each of the three cards
 * must then show that screen's title.
 */
package snr.keikopos.feature.master

import androidx.compose.foundation.layout.Column
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import snr.keikopos.performClick
import snr.keikopos.runComposeUiTest
import kotlin.test.Test
import kotlinx.coroutines.runBlocking
import snr.keikopos.data.SessionManager
import snr.keikopos.feature.tabs.DocTabs
import snr.keikopos.isiKasir
import snr.keikopos.tenantBaru

@OptIn(ExperimentalTestApi::class)
class MasterDataMenuTest {

    @Test
    fun theThreeScreensOpenAsDocumentTabsFromTheMasterDataCards() = runComposeUiTest {
        tenantBaru()
        isiKasir("kasir1" to "rahasia")
        SessionManager.getInstance().apply {
            level = "Admin"
            runBlocking { muatUlangSesiDariDb() }
        }
        DocTabs.reset()
        setContent {
            Column {
                MasterDataMenu(SessionManager.getInstance())
                // Only the active tab's content is drawn under the menu, so a card click shows up
                // only once its tab becomes active.
                DocTabs.openTabs.firstOrNull { it.id == DocTabs.activeTabId }?.let { tab -> tab.content(tab.id) }
            }
        }
        // Each pair is a card label and the title text its tab must show. The loop clicks the
        // cards in turn, and each one must open its own tab.
        for ((kartu, judul) in listOf("Barang" to "Data Barang", "Jenis" to "Data Jenis", "Lokasi" to "Data Lokasi")) {
            onAllNodesWithText(kartu).onFirst().performClick()
            waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText(judul)).fetchSemanticsNodes().isNotEmpty() }
        }
        // DocTabs is a shared object, so the tabs opened here are cleared to keep them out of the
        // next test.
        DocTabs.reset()
    }
}
