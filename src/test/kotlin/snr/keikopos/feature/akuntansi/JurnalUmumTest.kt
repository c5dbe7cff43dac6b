/*
 * Drives the manual journal entry screen on a tenant with the seeded chart. A two-line balanced
 * journal is saved with its lines on the expected accounts and sides, and an unbalanced one is
 * refused with nothing stored. Lines are added one at a time through baris, and the screen's
 * balance status is awaited before saving.
 */
package snr.keikopos.feature.akuntansi

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import snr.keikopos.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import snr.keikopos.runComposeUiTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.feature.akuntansi.jurnal.JurnalTransaksiScreen

@OptIn(ExperimentalTestApi::class)
class JurnalUmumTest {
    /**
     * Adds one journal line: it types the account as a code or a name, replaces the amount and
     * clicks Tambah Baris. The amount is cleared first because text input adds to whatever the
     * field already holds.
     */
    private fun ComposeUiTest.baris(akun: String, nominal: String) {
        onNodeWithText("Akun (kode / nama)").performTextInput(akun)
        onNodeWithText("Nominal").performTextClearance()
        onNodeWithText("Nominal").performTextInput(nominal)
        onNodeWithText("Tambah Baris").performClick()
    }

    @Test
    fun aBalancedJournalOfTwoLinesIsSaved() = runComposeUiTest {
        tenantBerCoA()
        setContent { JurnalTransaksiScreen(onBack = {}) }
        tunggu("Simpan Jurnal")
        onNodeWithText("Keterangan jurnal").performTextInput("Setoran modal")
        baris("1111011001", "1000000")
        // The account is given by name here, and the assertions below expect it to resolve to
        // 2311011001.
        baris("Modal Pemilik", "1000000")
        // Each side holds 1,000,000, so the screen shows Balance.
        tunggu("Balance")
        onNodeWithText("Simpan Jurnal").performClick()
        tunggu("Jurnal berhasil disimpan", substring = true)
        tunggu("Setoran modal", substring = true)
        val repo = snr.keikopos.db.RepositoryHelper.switcher.jurnalRepository
        val head = runBlocking { repo.getRiwayatHeadList() }.single()
        val detail = runBlocking { repo.getDetailsByHeadId(head.id) }
        assertEquals(1_000_000.0, head.totalDebet)
        // The first line landed on the debit side and the second on the credit side, so 2311011001
        // has debit 0 and credit 1,000,000.
        assertEquals(listOf("1111011001" to 1_000_000.0, "2311011001" to 0.0), detail.map { it.kodeAkun to it.debet })
        assertEquals(1_000_000.0, detail[1].kredit)
    }

    @Test
    fun anUnbalancedJournalIsRefused() = runComposeUiTest {
        tenantBerCoA()
        setContent { JurnalTransaksiScreen(onBack = {}) }
        tunggu("Simpan Jurnal")
        baris("1111011001", "500000")
        // 500,000 against 300,000 leaves a 200,000 difference, so the screen flags the journal as
        // not balanced.
        baris("2311011001", "300000")
        tunggu("jurnal belum balance", substring = true)
        onNodeWithText("Simpan Jurnal").performClick()
        tunggu("Gagal menyimpan: Jurnal tidak balance", substring = true)
        // The refused save stored no manual journal head.
        assertTrue(runBlocking { DatabaseHelper.database.jurnalHeadDao().selectManual() }.isEmpty())
    }
}
