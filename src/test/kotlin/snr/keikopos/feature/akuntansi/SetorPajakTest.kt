/*
 * Checks the tax deposit flow from journal to balance sheet. A journal dated last month leaves a
 * PPh 23 payable of 20,000, and the deposit screen shows it as unpaid. One Setor click followed by
 * Simpan setoran records the deposit and turns the card to LUNAS. The stored deposits for that
 * period and the balance sheet are then read back directly. A second test calls
 * AturanSetorPajak.pphFinal without any UI to check its rate and yearly exemption arithmetic.
 */
package snr.keikopos.feature.akuntansi

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import snr.keikopos.performClick
import snr.keikopos.runComposeUiTest
import java.time.LocalDate
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.entities.AkunEntity
import snr.keikopos.feature.akuntansi.pajak.SetorPajakScreen
import snr.keikopos.feature.laporan.pajak.AturanSetorPajak
import snr.keikopos.feature.laporan.pajak.JenisPajak
import snr.keikopos.feature.laporan.pajak.PeriodeSetor
import snr.keikopos.feature.laporan.pajak.muatSetoranPajak

@OptIn(ExperimentalTestApi::class)
class SetorPajakTest {
    @Test
    fun aTaxDepositIsRecordedAgainstItsPeriod() = runComposeUiTest {
        tenantBerCoA()
        // Day 20 of the previous month, so both the journal and the deposit period fall in last
        // month rather than the current one.
        val masa = LocalDate.now().minusMonths(1).withDayOfMonth(20)
        // Jasa 1 jt, dipotong PPh 23 2% yang harus disetor.
        jurnal(
            "JU1", masa.toString(), "Jasa servis AC",
            Triple("5111011004", 1_000_000.0, 0.0), Triple("1111011001", 0.0, 980_000.0), Triple("2111021002", 0.0, 20_000.0),
        )
        // A deleted cash account is no source: the first source offered stays 1111011001 - Kas.
        runBlocking { DatabaseHelper.database.akunDao().upsert(AkunEntity("1111011000", 111101, "Kas Lama", isDeleted = 1)) }
        setContent { SetorPajakScreen(onBack = {}) }
        // Before any deposit, the whole 20,000 is still outstanding.
        tunggu("Kewajiban Rp 20.000 · disetor Rp 0 · sisa Rp 20.000")
        tunggu("BELUM SETOR")
        // Kartu tampil sebelum setoran masa itu selesai dimuat; hilangnya "Memuat kewajiban…" di atasnya
        // menggeser kartu, dan klik yang jatuh di tengah geseran lepas dari tombol Setor.
        waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("Memuat kewajiban", substring = true)).fetchSemanticsNodes().isEmpty() }
        // hasText matches the exact text Setor here, not the BELUM SETOR label; of the clickable
        // matches, the last one is taken as the card's button.
        onAllNodes(hasText("Setor") and hasClickAction()).onLast().performClick()
        tunggu("Simpan setoran")
        // This proves the dialog offers 1111011001 as the source and not the deleted 1111011000
        // inserted above.
        tunggu("1111011001 - Kas")
        onNodeWithText("Simpan setoran").performClick()
        tunggu("tersimpan", substring = true)
        // After saving, disetor equals the full obligation and sisa drops to 0.
        tunggu("Kewajiban Rp 20.000 · disetor Rp 20.000 · sisa Rp 0")
        tunggu("LUNAS")

        // dariTanggal returns a nullable period, and !! makes the test fail at once if the date
        // does not map to one.
        val periode = PeriodeSetor.dariTanggal(masa.toString())!!
        // single() fails unless exactly one deposit was stored for the period.
        val setoran = runBlocking { muatSetoranPajak(RepositoryHelper.switcher, periode) }.single()
        assertEquals(JenisPajak.PPH_23, setoran.jenis)
        assertEquals(20_000.0, setoran.jumlah)
        val utang = runBlocking {
            // The balance sheet is taken as of now. The payable's saldo must be 0, so the saved
            // deposit has offset the 20,000 credit.
            RepositoryHelper.switcher.getLaporanAkuntansiRepository().getNeraca(System.currentTimeMillis())
        }.single { it.kodeAkun == "2111021002" }
        assertEquals(0.0, utang.saldo)
    }

    @Test
    fun pphFinalTaxOnlyTaxesTurnoverAboveTheYearlyExemption() {
        // Without the exemption the whole 100,000 is taxed: 100,000 × 0.5% = 500.
        assertEquals(500.0, AturanSetorPajak.pphFinal(100_000.0, 0.0, pembebasanOp = false))
        // Read with the next assert, the exemption covers the first 500 jt of yearly turnover.
        // Here 300 jt + 100 jt stays below it and yields 0, while 550 jt leaves 50 jt taxed at
        // 0.5% = 250,000.
        assertEquals(0.0, AturanSetorPajak.pphFinal(100_000_000.0, 300_000_000.0, pembebasanOp = true))
        // 450 jt + 100 jt: hanya 50 jt di atas batas yang kena.
        assertEquals(250_000.0, AturanSetorPajak.pphFinal(100_000_000.0, 450_000_000.0, pembebasanOp = true))
    }
}
