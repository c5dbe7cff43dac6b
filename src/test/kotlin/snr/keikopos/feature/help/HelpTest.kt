/*
 * Exercises the help panel. A HelpButton given a keyword opens the panel on the matching item.
 * Typing in the search field finds a different item, and the close button removes the panel. A
 * second test calls HelpData.resolveKeyword directly to check which match wins and how a section
 * name resolves.
 */
package snr.keikopos.feature.help

import androidx.compose.foundation.layout.Row
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import snr.keikopos.performClick
import androidx.compose.ui.test.performTextInput
import snr.keikopos.runComposeUiTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertSame

@OptIn(ExperimentalTestApi::class)
class HelpTest {

    /**
     * Exact-text wait of up to 30 seconds; matching is not substring-based.
     */
    private fun androidx.compose.ui.test.ComposeUiTest.tunggu(teks: String) =
        waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText(teks)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun helpButtonOpensTheItemOfItsKeywordAndSearchFindsAnother() = runComposeUiTest {
        setContent { Row { HelpButton("Stock Opname") } }
        onNodeWithContentDescription("Bantuan").performClick()
        // The breadcrumb "section › item" shows that the keyword's own item was opened.
        tunggu("Transaksi › Stock Opname")
        onNodeWithContentDescription("Cari bantuan").performTextInput("IMEI")
        tunggu("Unit Barang (Tracking per Unit/IMEI)")
        onNodeWithText("Unit Barang (Tracking per Unit/IMEI)").performClick()
        tunggu("Master Data › Unit Barang (Tracking per Unit/IMEI)")
        onNodeWithContentDescription("Tutup Bantuan").performClick()
        // Closing is confirmed once no node with the exact text Bantuan remains.
        waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("Bantuan")).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun anExactItemTitleBeatsAnEarlierPartialOneAndASectionNameOpensTheSection() {
        // "Alur Barang Masuk" (Alur Kerja) comes before the item "Barang" (Master Data).
        val (bagian, item) = HelpData.resolveKeyword("Barang")!!
        assertEquals("Master Data" to "Barang", bagian.title to (item as HelpItem).title)
        val (bagianSaja, isi) = HelpData.resolveKeyword("Master Data")!!
        // A section name resolves to the section in both halves of the pair, and assertSame checks
        // identity rather than equality.
        assertSame(bagianSaja, isi)
    }
}
