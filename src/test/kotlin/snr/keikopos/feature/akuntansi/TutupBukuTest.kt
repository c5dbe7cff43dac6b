/*
 * Closes last month's books through TutupBukuScreen. The repository then has to reject both
 * deleting a journal in that month and adding a new one there, each with PeriodeTerkunciException.
 * A journal dated today must still save.
 */
package snr.keikopos.feature.akuntansi

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import snr.keikopos.performClick
import snr.keikopos.runComposeUiTest
import java.time.LocalDate
import kotlin.test.Test
import kotlin.test.assertFailsWith
import kotlinx.coroutines.runBlocking
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.feature.tools.TutupBukuScreen
import snr.keikopos.shared.repository.PeriodeTerkunciException

@OptIn(ExperimentalTestApi::class)
class TutupBukuTest {
    @Test
    fun aClosedPeriodIsLockedForJournals() = runComposeUiTest {
        tenantBerCoA()
        // Day 15 of last month is the period that gets closed.
        val bulanLalu = LocalDate.now().minusMonths(1).withDayOfMonth(15)
        jurnal("JU1", bulanLalu.toString(), "Setoran modal", Triple("1111011001", 750_000.0, 0.0), Triple("2311011001", 0.0, 750_000.0))
        setContent { TutupBukuScreen(onBack = {}) }
        tunggu("1111011001 Kas")
        // Waiting for the balance confirms the screen has loaded the journal before the close is
        // requested.
        tunggu("750.000")
        onNode(hasText("Tutup Buku") and hasClickAction()).performClick()
        // The second click confirms the dialog opened by the Tutup Buku button.
        onNodeWithText("Tutup").performClick()
        // The period label is MM/yyyy, so month 3 becomes "03" followed by a slash and the year.
        val periode = "${bulanLalu.monthValue.toString().padStart(2, '0')}/${bulanLalu.year}"
        tunggu("Periode $periode ditutup")
        tunggu("Ditutup")

        val repo = RepositoryHelper.switcher.jurnalRepository
        // The exception thrown inside runBlocking propagates out to assertFailsWith.
        assertFailsWith<PeriodeTerkunciException> { runBlocking { repo.deleteHead("JU1") } }
        assertFailsWith<PeriodeTerkunciException> {
            // One day later is still inside the closed month, so saving this journal must also
            // throw.
            jurnal("JU2", bulanLalu.plusDays(1).toString(), "Koreksi", Triple("1111011001", 1.0, 0.0), Triple("2311011001", 0.0, 1.0))
        }
        // Periode berjalan tetap terbuka.
        jurnal("JU3", LocalDate.now().toString(), "Setoran modal", Triple("1111011001", 1.0, 0.0), Triple("2311011001", 0.0, 1.0))
    }
}
