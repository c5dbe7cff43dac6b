/*
 * Checks the general ledger, profit and loss, and balance sheet screens against four sample
 * journals saved today through the journal repository. jurnal builds a head and its numbered lines
 * from (code, debit, credit) triples. isiJurnalContoh uses it to post capital, a purchase, a cash
 * sale with its cost, and an electricity payment. Each test seeds the tenant, posts the sample,
 * composes one report and waits for the figures these journals produce. The profit test also reads
 * the same figures from the repository.
 */
package snr.keikopos.feature.akuntansi

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import snr.keikopos.performClick
import snr.keikopos.runComposeUiTest
import java.time.LocalDate
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.entities.JurnalDetailEntity
import snr.keikopos.db.entities.JurnalHeadEntity
import snr.keikopos.feature.akuntansi.laporan.BukuBesarScreen
import snr.keikopos.feature.akuntansi.laporan.LabaRugiScreen
import snr.keikopos.feature.akuntansi.laporan.NeracaScreen

/** Jurnal lewat repository program: baris (kode akun, debet, kredit). */
internal fun jurnal(id: String, tanggal: String, keterangan: String, vararg baris: Triple<String, Double, Double>) = runBlocking {
    // Every head is stamped 10:00:00 on the given date. Line ids run "<id>-1", "<id>-2" and so on,
    // numbered from 1 in the order given.
    RepositoryHelper.switcher.jurnalRepository.saveHeadAndDetails(
        JurnalHeadEntity(id, id, "$tanggal 10:00:00", "Manual", keterangan = keterangan, referensi = "Manual"),
        baris.mapIndexed { i, (kode, d, k) -> JurnalDetailEntity("$id-${i + 1}", id, i + 1, kode, debet = d, kredit = k) },
    )
}

/** Modal 5 jt ke kas; jual 1,5 jt tunai (HPP 1 jt); bayar listrik 200 rb — semuanya hari ini. */
internal fun isiJurnalContoh() {
    val hari = LocalDate.now().toString()
    // Capital deposit: cash 1111011001 is debited 5,000,000 against a credit to 2311011001.
    jurnal("JU1", hari, "Setoran modal", Triple("1111011001", 5_000_000.0, 0.0), Triple("2311011001", 0.0, 5_000_000.0))
    // Purchase: 1,000,000 moves from cash into 1111031001.
    jurnal("JU2", hari, "Beli barang", Triple("1111031001", 1_000_000.0, 0.0), Triple("1111011001", 0.0, 1_000_000.0))
    // Sale: cash is debited 1,500,000 against 3111011001, and the 1,000,000 cost is debited to
    // 4111011001 out of 1111031001.
    jurnal(
        "JU3", hari, "Penjualan tunai",
        Triple("1111011001", 1_500_000.0, 0.0), Triple("3111011001", 0.0, 1_500_000.0),
        Triple("4111011001", 1_000_000.0, 0.0), Triple("1111031001", 0.0, 1_000_000.0),
    )
    // Electricity: 5111011002 is debited 200,000, paid from cash.
    jurnal("JU4", hari, "Bayar listrik", Triple("5111011002", 200_000.0, 0.0), Triple("1111011001", 0.0, 200_000.0))
}

@OptIn(ExperimentalTestApi::class)
class LaporanAkuntansiTest {
    @Test
    fun theLedgerOfTheCashAccountShowsItsJournalLinesAndRunningBalance() = runComposeUiTest {
        tenantBerCoA()
        isiJurnalContoh()
        setContent { BukuBesarScreen(onBack = {}) }
        tunggu("Tampilkan")
        onNodeWithText("Akun").performClick()
        tunggu("1111011001 Kas")
        onNodeWithText("1111011001 Kas").performClick()
        onNodeWithText("Tampilkan").performClick()
        tunggu("Bayar listrik")
        // The running cash balance goes 5,000,000, then 4,000,000 after the purchase, 5,500,000
        // after the sale and 5,300,000 after electricity. Amounts show dots as thousand
        // separators.
        tunggu("4.000.000")
        tunggu("5.500.000")
        tunggu("Saldo akhir: 5.300.000")
    }

    @Test
    fun profitAndLossShowsSalesCostAndExpense() = runComposeUiTest {
        tenantBerCoA()
        isiJurnalContoh()
        setContent { LabaRugiScreen(onBack = {}) }
        tunggu("3111011001  Penjualan")
        tunggu("LABA KOTOR")
        val laba = runBlocking {
            RepositoryHelper.switcher.getLaporanAkuntansiRepository().getLabaRugi(System.currentTimeMillis(), System.currentTimeMillis())
        }
        // Gross profit is 1,500,000 sales minus 1,000,000 cost, which is 500,000. Net profit takes
        // off the 200,000 expense, which is 300,000.
        assertEquals(500_000.0, laba.labaKotor)
        assertEquals(300_000.0, laba.labaBersih.current)
        tunggu("300.000")
    }

    @Test
    fun theBalanceSheetBalancesWithTheCurrentProfit() = runComposeUiTest {
        tenantBerCoA()
        isiJurnalContoh()
        setContent { NeracaScreen(onBack = {}) }
        tunggu("1111011001  Kas")
        tunggu("Laba (Rugi) Berjalan")
        // Assets are cash at 5,300,000, with 1111031001 back at 0 (1,000,000 in, 1,000,000 out).
        // The other side is 5,000,000 capital plus 300,000 current profit, also 5,300,000.
        tunggu("5.300.000")
        tunggu("Neraca seimbang")
    }
}
