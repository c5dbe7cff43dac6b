/*
 * Tests the automatic journal process, which turns saved transactions into journals through the
 * connected-account mappings. The results are then read back through the ledger, profit-and-loss
 * and journal repositories. Each test sets up a new tenant, seeds the chart and mappings, and
 * calls isiStokAwal. It then saves transactions dated today: sales, purchases, payable and
 * expedition payments, and cash returns, each saved straight through repositories or screen
 * helpers. The test runs the process from ProsesJurnalScreen, either alone or inside MainScreen,
 * waits for the count of journals created, and checks the accounts and amounts. Re-running without
 * duplicates and creating an account that a mapping needs but the chart lacks are covered too.
 */
package snr.keikopos.feature.akuntansi

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.onNodeWithText
import snr.keikopos.performClick
import snr.keikopos.runComposeUiTest
import cafe.adriel.voyager.navigator.Navigator
import java.time.LocalDate
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import snr.keikopos.feature.laporan.simpanBeliKopi
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.entities.ExpedisiEntity
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.feature.MainScreen
import snr.keikopos.feature.NavigationItem
import snr.keikopos.feature.tabs.DocTabs
import snr.keikopos.feature.transaksi.expedisi.saveHutangBayar
import snr.keikopos.feature.transaksi.isiStokAwal
import snr.keikopos.feature.transaksi.pembelian.PembelianViewModel
import snr.keikopos.feature.transaksi.pembelian.addItem
import snr.keikopos.feature.transaksi.pembelian.onBiayaPerolehanChange
import snr.keikopos.feature.transaksi.pembelian.onExpedisiSelected
import snr.keikopos.feature.transaksi.pembelian.onHPPChange
import snr.keikopos.feature.transaksi.pembelian.onQtyChange
import snr.keikopos.feature.transaksi.pembelian.onTipeBiayaPerolehanChange
import snr.keikopos.feature.transaksi.pembelian.saveTransaction
import snr.keikopos.feature.transaksi.returBeli
import snr.keikopos.feature.transaksi.returJual
import snr.keikopos.global.AppState
import snr.keikopos.isiKasir
import snr.keikopos.models.BarangModel
import snr.keikopos.models.BeliDetailModel
import snr.keikopos.models.BeliHeadModel
import snr.keikopos.models.HutangModel
import snr.keikopos.models.JualDetailModel
import snr.keikopos.models.JualHeadModel
import snr.keikopos.sesiDiBalikLisensi
import snr.keikopos.tenantBaru
import snr.keikopos.db.seeder.CoASeeder
import snr.keikopos.db.seeder.ConnectedAccountSeeder

@OptIn(ExperimentalTestApi::class)
class ProsesJurnalTest {
    /**
     * This is a getter rather than a stored value, so each use reads RepositoryHelper.switcher as
     * it stands after the tenant has been set up.
     */
    private val switcher get() = RepositoryHelper.switcher

    @Test
    fun theJournalProcessJournalsASaleAndAPurchaseThatTheLedgerAndProfitAndLossShow() = runComposeUiTest {
        // This test goes through MainScreen, so it also sets up the session and logs kasir1 in.
        // The tests that compose ProsesJurnalScreen alone leave that out.
        sesiDiBalikLisensi(tenantBaru())
        runBlocking {
            CoASeeder.seed(DatabaseHelper.database, null)
            ConnectedAccountSeeder.seed(DatabaseHelper.database)
        }
        isiKasir("kasir1" to "rahasia")
        SessionManager.getInstance().simpanLoginKasir(UserEntity("KASIR1", "KASIR1", "kasir1", "rahasia", "Admin"), "rahasia", ingat = false)
        runBlocking { SessionManager.getInstance().refreshLocalData() }
        // DocTabs is reached statically, and reset drops tabs left by earlier tests before
        // MainScreen is composed.
        DocTabs.reset()
        isiStokAwal()
        val hari = LocalDate.now().toString()
        // Both transactions are saved before anything is composed, the sale at 10:00 and the
        // purchase at 11:00, and that order is the order of their ledger lines.
        runBlocking {
            // Jual 2 KOPI @1500 tunai (HPP 2×1000); beli 10 GULA @500 tunai.
            switcher.jualRepository.saveJual(
                JualHeadModel("JH-PJ-1", "PJ-1", "$hari 10:00:00", lokasi = "TK", subTotal = 3000.0, total = 3000.0, bayar = 3000.0),
                listOf(JualDetailModel(id = "", idTrx = "PJ-1", kodeBarang = "KOPI", namaBarang = "Kopi Bubuk", qty = 2.0, harga = 1500.0,
                    hpp = 1000.0, subHpp = 2000.0, satuan = "PCS", lokasi = "TK", subTotal = 3000.0)),
            )
            // This is a cash purchase: tunai equals grandTotal, 10 × 500 = 5000.
            switcher.beliRepository.saveTransaction(
                BeliHeadModel(noTrx = "BL-1", supplier = "SUP1", namaSupplier = "Pemasok Satu", tanggal = "$hari 11:00:00", grandTotal = 5000.0, tunai = 5000.0),
                listOf(BeliDetailModel(kodeBarang = "GULA", namaBarang = "Gula Pasir", qty = 10.0, hpp = 500.0, subTotal = 5000.0, netto = 5000.0, satuan = "KG", lokasi = "TK")),
            )
        }

        // Set before composing so MainScreen opens on the Transaksi section, where the journal
        // process entry is listed.
        AppState.setSelectedNavigationItem(NavigationItem.Transaksi)
        setContent { Navigator(MainScreen()) }
        tunggu("Proses jurnal otomatis.")
        onNodeWithText("Proses jurnal otomatis.").performClick()
        tunggu("Mulai Proses")
        onNodeWithText("Mulai Proses").performClick()
        tunggu("HASIL PROSES")
        tunggu("Berhasil")

        val sekarang = System.currentTimeMillis()
        val laporan = switcher.getLaporanAkuntansiRepository()
        runBlocking {
            // Only automatic journals (isAuto == 1) are counted. There is one per transaction,
            // referenced as JualHead and BeliHead.
            val jurnal = switcher.jurnalRepository.getAllHeadList().filter { it.isAuto == 1 }
            assertEquals(setOf("JualHead", "BeliHead"), jurnal.map { it.referensi }.toSet())
            // Kas: +3000 dari penjualan, −5000 untuk pembelian.
            val kas = laporan.getBukuBesar("1111011001", sekarang, sekarang)
            // The cash ledger lines come in time order: the sale is a 3000 debit (2 × 1500) and
            // the purchase a 5000 credit.
            assertEquals(listOf(3000.0 to 0.0, 0.0 to 5000.0), kas.items.map { it.debet to it.kredit })
            val persediaan = laporan.getBukuBesar("1111031001", sekarang, sekarang)
            // In inventory the sale takes out its 2000 cost and the purchase adds 5000, so the
            // running balance ends at 3000.
            assertEquals(3000.0, persediaan.items.last().saldoBerjalan)
            val lr = laporan.getLabaRugi(sekarang, sekarang)
            // Gross profit is 3000 of sales minus the 2000 cost, which is 1000.
            assertEquals(1000.0, lr.labaKotor)
        }

        // Proses ulang tidak menjurnal transaksi yang sudah berjurnal (tooltip tombol di bawah kursor juga berteks "Mulai Proses").
        onNode(hasText("Mulai Proses") and hasClickAction()).performClick()
        // The second run creates nothing because both transactions already have journals.
        tunggu("0 jurnal dibuat", substring = true)
        // The count stays at the same two automatic journals, so nothing was duplicated.
        assertEquals(2, runBlocking { switcher.jurnalRepository.getAllHeadList().count { it.isAuto == 1 } })
    }

    @Test
    fun aSaleWhoseMappedAccountIsMissingIsReportedAndTheMissingAccountCanBeCreated() = runComposeUiTest {
        // No session or login is set up here, because ProsesJurnalScreen is composed on its own.
        tenantBaru()
        runBlocking {
            CoASeeder.seed(DatabaseHelper.database, null)
            // After seeding, the HPP mapping is repointed with copy, which keeps the rest of its
            // row. Its namaAkun "HPP Baru" is the name the account created later receives.
            ConnectedAccountSeeder.seed(DatabaseHelper.database)
            // Akun HPP dipetakan ke kode yang tidak ada di CoA.
            DatabaseHelper.database.connectedAccountDao().upsert(
                DatabaseHelper.database.connectedAccountDao().selectByFunctionCode("HPP")!!.copy(kodeAkun = "4111011099", namaAkun = "HPP Baru")
            )
        }
        isiStokAwal()
        val hari = LocalDate.now().toString()
        runBlocking {
            // One KOPI sold at 1500 with a cost of 1000, so the journal needs a debit on the HPP
            // mapping's missing account.
            switcher.jualRepository.saveJual(
                JualHeadModel("JH-PJ-2", "PJ-2", "$hari 10:00:00", lokasi = "TK", subTotal = 1500.0, total = 1500.0, bayar = 1500.0),
                listOf(JualDetailModel(id = "", idTrx = "PJ-2", kodeBarang = "KOPI", namaBarang = "Kopi Bubuk", qty = 1.0, harga = 1500.0,
                    hpp = 1000.0, subHpp = 1000.0, satuan = "PCS", lokasi = "TK", subTotal = 1500.0)),
            )
        }
        setContent { snr.keikopos.feature.akuntansi.jurnal.ProsesJurnalScreen(onBack = {}) }
        onNodeWithText("Mulai Proses").performClick()
        // The screen lists the mapping that points at the missing account, and the transaction it
        // blocks.
        tunggu("HPP → 4111011099", substring = true)
        tunggu("PJ-2: Akun 4111011099 tidak ada di CoA", substring = true)
        // Creates the missing account and reruns the process. The sale is then journaled, so 1
        // journal is created.
        onNodeWithText("Buat Semua & Proses Ulang").performClick()
        tunggu("1 jurnal dibuat", substring = true)
        runBlocking {
            // The new account takes its name from the mapping's namaAkun.
            assertEquals("HPP Baru", switcher.coARepository.getAkunById("4111011099")?.nama)
            val head = switcher.jurnalRepository.getAllHeadList().single { it.referensi == "JualHead" }
            val baris = switcher.jurnalRepository.getDetailsByHeadId(head.id)
            // The sale's cost, 1 × 1000, is debited to the new account.
            assertEquals(1000.0, baris.single { it.kodeAkun == "4111011099" }.debet)
        }
    }

    @Test
    fun aPayablesPaymentIsJournaledAgainstThePurchasesPayable() = runComposeUiTest {
        tenantBaru()
        runBlocking {
            CoASeeder.seed(DatabaseHelper.database, null)
            ConnectedAccountSeeder.seed(DatabaseHelper.database)
        }
        isiStokAwal()
        val hari = LocalDate.now().toString()
        runBlocking {
            // Beli kredit 5000, lalu bayar 2000 tunai lewat Pembayaran Hutang.
            switcher.beliRepository.saveTransaction(
                BeliHeadModel(noTrx = "BL-3", supplier = "SUP1", namaSupplier = "Pemasok Satu", tanggal = "$hari 09:00:00", lokasi = "TK", grandTotal = 5000.0, sisa = 5000.0, isHutangLunas = false),
                listOf(BeliDetailModel(kodeBarang = "GULA", namaBarang = "Gula Pasir", qty = 10.0, hpp = 500.0, subTotal = 5000.0, netto = 5000.0, satuan = "KG", lokasi = "TK")),
            )
            // The credit purchase leaves a single unpaid invoice for SUP1, and its id links the
            // payment below to it.
            val nota = switcher.hutangRepository.fakturBelumLunas("SUP1").single()
            // Pays 2000 of the 5000 in cash against invoice BL-3.
            switcher.hutangRepository.simpan(listOf(HutangModel("SUP1", "Pemasok Satu", tanggal = "$hari 12:00:00", bayar = 2000.0, tunai = 2000.0, beliId = nota.id, noFaktur = "BL-3")))
        }
        setContent { snr.keikopos.feature.akuntansi.jurnal.ProsesJurnalScreen(onBack = {}) }
        onNodeWithText("Mulai Proses").performClick()
        // Two journals: the credit purchase and the payment.
        tunggu("2 jurnal dibuat", substring = true)
        val sekarang = System.currentTimeMillis()
        runBlocking {
            val hutang = switcher.getLaporanAkuntansiRepository().getBukuBesar("2111011001", sekarang, sekarang)
            // The payable ledger holds the 5000 credit from the purchase, then the 2000 debit from
            // the payment, leaving 3000 owed.
            assertEquals(listOf(0.0 to 5000.0, 2000.0 to 0.0), hutang.items.map { it.debet to it.kredit })
        }
    }

    @Test
    fun anExpeditionCostOwedOnAPurchaseIsJournaledAsExpeditionPayableThatItsPaymentClears() = runComposeUiTest {
        sesiDiBalikLisensi(tenantBaru())
        runBlocking {
            CoASeeder.seed(DatabaseHelper.database, null)
            ConnectedAccountSeeder.seed(DatabaseHelper.database)
        }
        isiKasir("kasir1" to "rahasia")
        SessionManager.getInstance().simpanLoginKasir(UserEntity("KASIR1", "KASIR1", "kasir1", "rahasia", "Admin"), "rahasia", ingat = false)
        runBlocking { SessionManager.getInstance().refreshLocalData() }
        DocTabs.reset()
        isiStokAwal()
        // The same expedition entity is upserted first, then passed to both the purchase and the
        // payment.
        val kilat = ExpedisiEntity("EXP-1", "Kilat Cargo")
        runBlocking {
            // Beli 2 KOPI @1000 di layar pembelian dengan ongkir 5000 dihutang ke Kilat Cargo, lalu dibayar tunai di layar Expedisi.
            DatabaseHelper.database.expedisiDao().upsert(kilat)
            simpanBeliKopi(kilat)
            // The payment form's fields are passed as mutable states, here the expedition and
            // "TUNAI", for an amount of 5000.
            saveHutangBayar(DatabaseHelper.database.hutangExpedisiDao(), 5000.0, {}, mutableStateOf(kilat),
                mutableStateOf("TUNAI"), mutableStateOf(""), mutableStateOf(""))
        }
        setContent { snr.keikopos.feature.akuntansi.jurnal.ProsesJurnalScreen(onBack = {}) }
        onNodeWithText("Mulai Proses").performClick()
        // Two journals: the purchase and the expedition payment.
        tunggu("2 jurnal dibuat", substring = true)
        val sekarang = System.currentTimeMillis()
        runBlocking {
            val repo = switcher.jurnalRepository
            // Finds the single head with this referensi and lists its lines as code paired with
            // (debit, credit).
            suspend fun baris(referensi: String) = repo.getDetailsByHeadId(repo.getAllHeadList().single { it.referensi == referensi }.id)
                .map { it.kodeAkun to (it.debet to it.kredit) }
            // The purchase journal credits 2111011002 with the 5000 shipping owed. If the check
            // fails, the message prints all its lines.
            assertTrue("2111011002" to (0.0 to 5000.0) in baris("BeliHead"), baris("BeliHead").toString())
            // The payment journal debits 2111011002 and credits cash 1111011001, 5000 each, in
            // that order.
            assertEquals(listOf("2111011002" to (5000.0 to 0.0), "1111011001" to (0.0 to 5000.0)), baris("HutangExpedisi"))
            val hutangExpedisi = switcher.getLaporanAkuntansiRepository().getBukuBesar("2111011002", sekarang, sekarang)
            // The expedition payable takes a 5000 credit and then a 5000 debit, so it ends at 0.
            assertEquals(0.0, hutangExpedisi.items.last().saldoBerjalan)
        }
    }

    @Test
    fun aCashSalesReturnPaysCashOutAndACashPurchaseReturnBringsItBackInTheCashAccount() = runComposeUiTest {
        tenantBaru()
        runBlocking {
            CoASeeder.seed(DatabaseHelper.database, null)
            ConnectedAccountSeeder.seed(DatabaseHelper.database)
        }
        isiStokAwal()
        val hari = LocalDate.now().toString()
        runBlocking {
            // Jual 2 KOPI @1500 tunai, beli 10 GULA @500 tunai; lalu retur tunai 1 KOPI dan 2 GULA dari notanya.
            switcher.jualRepository.saveJual(
                JualHeadModel("JH-PJ-4", "PJ-4", "$hari 10:00:00", lokasi = "TK", subTotal = 3000.0, total = 3000.0, bayar = 3000.0),
                listOf(JualDetailModel(id = "", idTrx = "PJ-4", kodeBarang = "KOPI", namaBarang = "Kopi Bubuk", qty = 2.0, harga = 1500.0,
                    hpp = 1000.0, subHpp = 2000.0, satuan = "PCS", lokasi = "TK", subTotal = 3000.0)),
            )
            switcher.beliRepository.saveTransaction(
                BeliHeadModel(noTrx = "BL-4", supplier = "SUP1", namaSupplier = "Pemasok Satu", tanggal = "$hari 11:00:00", lokasi = "TK", grandTotal = 5000.0, tunai = 5000.0),
                listOf(BeliDetailModel(kodeBarang = "GULA", namaBarang = "Gula Pasir", qty = 10.0, hpp = 500.0, subTotal = 5000.0, netto = 5000.0, satuan = "KG", lokasi = "TK")),
            )
            // Returning 1 KOPI sold at 1500 refunds 1500 in cash. The second element of the
            // returned pair carries the tunai amount.
            assertEquals(1500.0, returJual("PJ-4", "tunai", "KOPI" to 1.0).second!!.tunai)
            // Returning 2 GULA bought at 500 brings back 2 × 500 = 1000.
            assertEquals(1000.0, returBeli("BL-4", "tunai", "GULA" to 2.0).second!!.tunai)
        }
        setContent { snr.keikopos.feature.akuntansi.jurnal.ProsesJurnalScreen(onBack = {}) }
        onNodeWithText("Mulai Proses").performClick()
        // Four journals: the sale, the purchase and the two returns.
        tunggu("4 jurnal dibuat", substring = true)
        val sekarang = System.currentTimeMillis()
        runBlocking {
            // The cash account is looked up through the KAS mapping rather than written as a code.
            val kas = DatabaseHelper.database.connectedAccountDao().selectByFunctionCode("KAS")!!.kodeAkun
            // Lines become (debit, credit) pairs and are compared after sorting by debit × 10 +
            // credit, so the ledger's own order does not matter. The keys are (0,1500)→1500,
            // (0,5000)→5000, (1000,0)→10000 and (3000,0)→30000.
            val mutasi = switcher.getLaporanAkuntansiRepository().getBukuBesar(kas, sekarang, sekarang).items.map { it.debet to it.kredit }
            // Penjualan masuk 3000, pembelian keluar 5000, retur jual keluar 1500, retur beli masuk 1000.
            assertEquals(listOf(0.0 to 1500.0, 0.0 to 5000.0, 1000.0 to 0.0, 3000.0 to 0.0), mutasi.sortedBy { it.first * 10 + it.second })
        }
    }
}
