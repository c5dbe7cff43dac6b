/*
 * Creates a reservation through ReservasiScreen in a desktop Compose test, then confirms it and
 * checks the stored status. It uses the same polling tunggu and first-match klik helpers as the
 * recipe test, and every click is followed by a wait for the screen to update.
 */
package snr.keikopos.feature.transaksi

import snr.keikopos.kolom
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import snr.keikopos.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.printToString
import snr.keikopos.runDesktopComposeUiTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.feature.transaksi.resto.ReservasiScreen
import snr.keikopos.layarDesktop
import snr.keikopos.tenantBaru

/** Reservasi dibuat lewat layar, tampil di daftar dan dikonfirmasi. */
@OptIn(ExperimentalTestApi::class)
class ReservasiTest {
    /**
     * Waits up to 10 seconds for text as a substring, and prints the semantics tree on timeout
     * before rethrowing.
     */
    private fun ComposeUiTest.tunggu(teks: String) = try {
        waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText(teks, substring = true)).fetchSemanticsNodes().isNotEmpty() }
    } catch (e: Throwable) { println(onAllNodes(isRoot()).printToString()); throw e }

    /**
     * The whole node text must match, and the first match is clicked.
     */
    private fun ComposeUiTest.klik(teks: String) = onAllNodesWithText(teks).onFirst().performClick()

    @Test
    fun reservasiDibuatDanTampil() = runDesktopComposeUiTest(1280, 800) {
        tenantBaru()
        layarDesktop()
        setContent { ReservasiScreen(onBack = {}) }
        tunggu("Belum ada reservasi")
        klik("Reservasi Baru")
        kolom("Nama pemesan").performTextReplacement("Sari")
        kolom("Orang").performTextReplacement("4")
        klik("Simpan")
        // The new row is recognised by the guest count typed into "Orang", shown as "4 orang".
        tunggu("4 orang")
        // Clicking OK is what confirms the reservation, and the screen must then show
        // DIKONFIRMASI.
        klik("OK")
        tunggu("DIKONFIRMASI")
        // The confirmed reservation must still come back from selectAktif, as the only row, with
        // status DIKONFIRMASI.
        assertEquals("DIKONFIRMASI", runBlocking { DatabaseHelper.database.reservasiDao().selectAktif().single().status })
    }
}
