/*
 * Checks that the journal check screen finds a journal line whose account code is absent from the
 * chart of accounts and lets the user repoint it. The journal is written straight through the
 * DAOs, so no repository check stops the bad code. The screen reports the problem, the line is
 * edited to a valid code, and both the screen and the stored line are checked.
 */
package snr.keikopos.feature.akuntansi

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import snr.keikopos.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import snr.keikopos.runComposeUiTest
import java.time.LocalDate
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.JurnalDetailEntity
import snr.keikopos.db.entities.JurnalHeadEntity
import snr.keikopos.feature.tools.CekJurnalScreen

@OptIn(ExperimentalTestApi::class)
class CekJurnalTest {
    @Test
    fun aJournalWithAnAccountMissingFromTheCoaIsFoundAndRepaired() = runComposeUiTest {
        // tenantBerCoA gives a new tenant with the seeded chart of accounts and connected-account
        // mappings, which the check compares codes against.
        tenantBerCoA()
        // Jurnal produksi yang ditulis langsung lewat DAO dengan kode cadangan yang tidak ada di CoA.
        runBlocking {
            val db = DatabaseHelper.database
            // The head is dated today and totals 250,000, with one debit and one credit of that
            // amount. The journal therefore balances, and its only fault is the account code.
            db.jurnalHeadDao().upsertHead(JurnalHeadEntity("PRD1", "PRD1", "${LocalDate.now()} 08:00:00", "ProductionOrder", 250_000.0, "Mulai Produksi SPK1"))
            db.jurnalDetailDao().upsertDetails(
                listOf(
                    JurnalDetailEntity("PRD1-1", "PRD1", 1, "1140", "WIP", debet = 250_000.0),
                    JurnalDetailEntity("PRD1-2", "PRD1", 2, "1111031005", "Bahan Baku", kredit = 250_000.0),
                )
            )
        }
        setContent { CekJurnalScreen(onBack = {}) }
        onNodeWithText("Cek Sekarang").performClick()
        waitForIdle()
        tunggu("1 jurnal diperiksa — 1 masalah")
        waitForIdle()
        tunggu("Akun Invalid: baris 1: akun 1140 tidak ada di CoA")
        // Clicking the journal's description opens its lines, each labelled by code and name, here
        // "1140 WIP".
        onNodeWithText("Mulai Produksi SPK1").performClick()
        waitForIdle()
        tunggu("1140 WIP")
        onNodeWithText("1140 WIP").performClick()
        // Isian berisi kode lama; ganti dengan akun WIP yang ada di CoA.
        onNodeWithText("Kode akun baru").performTextClearance()
        // The old code has already been cleared, because text input adds to whatever the field
        // holds.
        onNodeWithText("Kode akun baru").performTextInput("1111031006")
        onNodeWithText("Simpan").performClick()
        tunggu("Akun baris jurnal diperbarui")
        // After the save the check runs again and finds nothing.
        tunggu("1 jurnal diperiksa — tidak ada masalah")
        val baris = runBlocking { DatabaseHelper.database.jurnalDetailDao().selectById("PRD1-1") }
        assertEquals("1111031006", baris?.kodeAkun)
        // Only the code was typed. The stored name comes from the chart entry for 1111031006.
        assertEquals("Persediaan Dalam Proses (WIP)", baris?.namaAkun)
        assertEquals(0, onAllNodes(hasText("Akun Invalid", substring = true)).fetchSemanticsNodes().size)
    }
}
