/*
 * Tests import from a SQL Server database served by SalesoftStub, which each test fills through
 * daftar(folderStub).buatDataSet() before connecting. One test drives the Tools screen end to end,
 * then checks master data, history documents and users in the tenant database. Others call
 * SqlServerReader and ImporSolleRo directly, for the company tax setting and for a wrong password.
 * The last runs the command-line main against a separate database file and checks both its printed
 * summary and the stored balances. DocTabs is shared state, so it is reset after every test.
 */
package snr.keikopos.import_data

import snr.keikopos.kolom
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import snr.keikopos.performClick
import androidx.compose.ui.test.performTextReplacement
import snr.keikopos.runComposeUiTest
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.nio.file.Files
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.PerusahaanEntity
import snr.keikopos.db.entities.SupplierEntity
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.db.getDatabaseBuilder
import snr.keikopos.feature.sections.ToolsSection
import snr.keikopos.feature.tabs.DocTabs
import snr.keikopos.feature.transaksi.pembelian.PembelianViewModel
import snr.keikopos.feature.transaksi.penjualan.PenjualanViewModel
import snr.keikopos.isiKasir
import snr.keikopos.sesiDiBalikLisensi
import snr.keikopos.shared.saldo.SaldoAwalPihak
import snr.keikopos.tenantBaru
import stubs.salesoft.SalesoftStub

@OptIn(ExperimentalTestApi::class)
class ImportSalesoftTest {
    /**
     * Created when the class is instantiated and passed to the stub as its folder.
     */
    private val folderStub: File = Files.createTempDirectory("salesoft-stub").toFile()

    @AfterTest
    fun tutup() {
        DocTabs.reset()
    }

    /**
     * Waits up to 30 s with no tree dump on failure.
     */
    private fun androidx.compose.ui.test.ComposeUiTest.tunggu(teks: String) =
        waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText(teks, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    private fun androidx.compose.ui.test.ComposeUiTest.isi(label: String, nilai: String) =
        kolom(label).performTextReplacement(nilai)

    @Test
    fun theLegacyImportFromToolsBringsTheSalesoftMasterDataIntoTheTenantDatabase() = runComposeUiTest {
        SalesoftStub.daftar(folderStub).buatDataSet()
        tenantBaru().also { sesiDiBalikLisensi(it) }
        isiKasir("kasir1" to "rahasia")
        SessionManager.getInstance().apply {
            simpanLoginKasir(UserEntity("KASIR1", "KASIR1", "kasir1", "rahasia", "Admin"), "rahasia", ingat = false)
            runBlocking { refreshLocalData() }
        }
        // Starts with no tabs, so the content falls back to ToolsSection until a tab is opened and
        // active.
        DocTabs.reset()
        setContent {
            // Once a tab whose id matches activeTabId exists, its content replaces the Tools
            // section.
            DocTabs.openTabs.firstOrNull { it.id == DocTabs.activeTabId }?.let { tab -> tab.content(tab.key) }
                ?: ToolsSection(SessionManager.getInstance())
        }
        onNodeWithText("Import Salesoft").performClick()
        tunggu("Impor dari Salesoft (SQL Server)")
        isi("Host", SalesoftStub.HOST)
        isi("Port", SalesoftStub.PORT.toString())
        isi("Database", SalesoftStub.DATABASE)
        isi("Username", SalesoftStub.USER)
        isi("Password", SalesoftStub.PASSWORD)
        // The connection test must report success before the import is started.
        onNodeWithText("TES KONEKSI").performClick()
        tunggu("OK — Terhubung ke ${SalesoftStub.HOST}/${SalesoftStub.DATABASE}")
        onNodeWithText("MULAI IMPORT").performClick()
        tunggu("IMPORT SELESAI!")
        tunggu("barang 2,")
        tunggu("History: 2 nota jual / 3 baris")
        tunggu("User internal: 2 baris")

        runBlocking {
            val db = DatabaseHelper.database
            // Exactly two items are imported, compared in sorted order.
            assertEquals(listOf("MIE01", "TEH01"), db.barangDao().selectAllList().map { it.kode }.sorted())
            assertEquals("SUP02", db.barangDao().selectByKode("MIE01")?.supplier)
            // The stock is stored under location GUDANG.
            assertEquals(48.0, db.stockDao().selectByKodeLokasi("TEH01", "GUDANG")?.stok)
            assertEquals("Dus", db.barangMultiPriceDao().selectByBarang("TEH01").single().satuan)
            val cus = db.customerDao().selectById("CUS01")!!
            assertEquals(Triple("CT_GROSIR", 40.0, 300000.0), Triple(cus.customerType, cus.point, cus.saldo))
            assertEquals(1000000.0, db.supplierDao().selectById("SUP01")?.saldo)
            // The price for customer type CT_GROSIR comes from the per-type price table.
            assertEquals(4200.0, db.barangHargaCustomerDao().selectByBarang("TEH01").single { it.customerTypeId == "CT_GROSIR" }.harga)
            // History (Maret 2026, dalam periode bawaan): dua nota dengan barisnya, order, pecah stok, transfer.
            val nota = db.jualDao().selectHeads(0, "2026-03-01", "2026-03-31").sortedBy { it.noTrx }
            // Imported document numbers carry the "SALESOFT-" prefix.
            assertEquals(listOf("SALESOFT-PJ001", "SALESOFT-PJ002"), nota.map { it.noTrx })
            // The second note holds the non-cash amount, the remainder and the bank name.
            assertEquals(Triple(15000.0, 30000.0, "BCA"), Triple(nota[1].nonTunai, nota[1].sisa, nota[1].bank))
            assertEquals(listOf("Teh Botol 350ml", "Mie Goreng Spesial", "Teh Botol 350ml"),
                db.jualDao().selectDetailsPeriode("2026-03-01", "2026-03-31").map { it.namaBarang })
            assertEquals(35000.0, db.jualOrderDao().selectHeadByNoOrder("SALESOFT-SO001")?.total)
            assertEquals(listOf("SUMBER", "HASIL"), db.pecahStockDao().selectDetails("SALESOFT-PS001").map { it.jenis })
            assertEquals(12.0, db.transferStockDao().selectHeadByNoTrx("SALESOFT-TS001")?.totalQty)
            // User dan hak akses level mereka.
            assertEquals("Kasir", db.userDao().selectByUserId("KSR")?.level)
            assertEquals("admin", db.userDao().selectByUserId("ADM")?.userName)
            assertTrue(db.hakAksesDao().getAllHakAkses().any { it.level == "Kasir" })
        }
    }

    @Test
    fun theImportedCompanyPpnIsThePpnASaleAndAPurchaseCharge() = runBlocking {
        SalesoftStub.daftar(folderStub).buatDataSet()
        tenantBaru()
        // The company is seeded as PKP with ppnVal 12, so the expected rates can only come from
        // the import.
        DatabaseHelper.database.perusahaanDao().upsert(PerusahaanEntity("P1", "Toko", pkp = 1, ppnVal = 12.0))
        // The session holds the company as after login; the import itself must renew it.
        val sesi = SessionManager.getInstance().also { it.refreshLocalData() }
        // Writes the PPN flag straight into the stub's My_Setting over JDBC and runs
        // importPerusahaan. It then builds new sales and purchase view models on the same session
        // and returns their ppnRate values.
        suspend fun tarifSetelahImpor(ppn: Int): Pair<Double, Double> {
            java.sql.DriverManager.getConnection("jdbc:jtds:sqlserver://${SalesoftStub.HOST}:${SalesoftStub.PORT}/${SalesoftStub.DATABASE}", SalesoftStub.USER, SalesoftStub.PASSWORD)
                .use { c -> c.prepareStatement("UPDATE My_Setting SET PPN = ?").use { it.setInt(1, ppn); it.executeUpdate() } }
            SqlServerReader(SqlServerConfig(SalesoftStub.HOST, SalesoftStub.PORT, SalesoftStub.DATABASE, SalesoftStub.USER, SalesoftStub.PASSWORD))
                .use { it.connect(); ImporSolleRo().importPerusahaan(it) }
            val jual = PenjualanViewModel(snr.keikopos.db.RepositoryHelper.switcher, sesi)
            // A non-blank noTrx is used as the sign that the sales view model has finished
            // starting.
            withTimeout(10_000) { while (jual.state.noTrx.isBlank()) delay(50) }
            val beli = PembelianViewModel(snr.keikopos.db.RepositoryHelper.switcher, sesi).also { it.muatData() }
            return jual.state.ppnRate to beli.state.ppnRate
        }
        // Salesoft My_Setting: PPN_Val 11; PPN 0 = not PKP, PPN 1 = PKP.
        assertEquals(0.0 to 0.0, tarifSetelahImpor(0))
        assertEquals(11.0 to 11.0, tarifSetelahImpor(1))
    }

    @Test
    fun aWrongPasswordIsRefusedAndNothingIsImported() = runBlocking {
        SalesoftStub.daftar(folderStub).buatDataSet()
        val r = SqlServerReader(SqlServerConfig(SalesoftStub.HOST, SalesoftStub.PORT, SalesoftStub.DATABASE, SalesoftStub.USER, "salah"))
        // testConnection returns a message rather than throwing, and here it must start with
        // "Gagal:".
        val pesan = r.testConnection()!!
        assertTrue(pesan.startsWith("Gagal:"), pesan)
    }

    @Test
    fun theSaldoAlignmentRunsOnAProgramDatabaseAndPrintsWhatItChanged() {
        SalesoftStub.daftar(folderStub).buatDataSet()
        val home = snr.keikopos.TestHome.pakai()
        File(home, ".sollero").mkdirs()
        // The properties file supplies the username and password, which the arguments to main do
        // not include.
        File(home, ".sollero/import-source.properties").writeText("username=${SalesoftStub.USER}\npassword=${SalesoftStub.PASSWORD}\n")
        val path = File(Files.createTempDirectory("selaraskan").toFile(), "sollero.db").path
        // The target database holds only supplier SUP01 and is closed before main opens the same
        // file.
        getDatabaseBuilder(path).build().also { db ->
            runBlocking { db.supplierDao().upsert(SupplierEntity("SUP01", "SUP01", "PT Minuman Segar")) }
            db.close()
        }

        val keluar = ByteArrayOutputStream()
        val lama = System.out
        // Standard output is redirected into a buffer with autoflush, and the finally block
        // restores it even if main throws.
        System.setOut(PrintStream(keluar, true))
        try {
            main(arrayOf("--host", SalesoftStub.HOST, "--port", SalesoftStub.PORT.toString(), "--db-path", path))
        } finally {
            System.setOut(lama)
        }
        val teks = keluar.toString()
        // Only one master row is aligned in the database, yet both the supplier and the customer
        // balances are printed.
        assertTrue("baris master diselaraskan : 1" in teks, teks)
        assertTrue("S.SUP01  =  1000000.0" in teks, teks)
        assertTrue("C.CUS01  =  300000.0" in teks, teks)
        getDatabaseBuilder(path).build().also { db ->
            runBlocking {
                val sup = db.supplierDao().selectById("SUP01")!!
                // The expected values satisfy 500000 + 750000 − 250000 = 1000000 for saldoAwal,
                // sisa, bayarHutang and saldo.
                assertEquals(listOf(500000.0, 750000.0, 250000.0, 1000000.0), listOf(sup.saldoAwal, sup.sisa, sup.bayarHutang, sup.saldo))
                // The customer balance is read through SaldoAwalPihak from the store's settings,
                // keyed C.CUS01, not from a customer row.
                assertEquals(300000.0, SaldoAwalPihak.muatSaldo(db.settingTokoDao())["C.CUS01"])
            }
            db.close()
        }
    }
}
