/*
 * Tests the Tools section's Excel export and import: opening the Export / Import tab, importing
 * customers and suppliers from the program's own templates, and importing products through the
 * preview and its confirm button. Each test makes a fresh tenant with tenant(), fills a template
 * with isi and writes it to a temporary .xlsx. It then either calls the import functions directly,
 * or parses the file with ImportParser and clicks "Konfirmasi Import" inside Pratinjau. Results
 * are read back through the DAOs on DatabaseHelper.database. The @AfterTest hook resets DocTabs,
 * which is global state that outlives a single test.
 */
package snr.keikopos.feature.tools

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import snr.keikopos.performClick
import snr.keikopos.runComposeUiTest
import java.io.File
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.BarangEntity
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.feature.sections.ToolsSection
import snr.keikopos.feature.tabs.DocTabs
import snr.keikopos.feature.transaksi.stokDi
import snr.keikopos.feature.transaksi.tunggu
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.JenisModel
import snr.keikopos.shared.repository.BarangRepository
import snr.keikopos.isiKasir
import snr.keikopos.sesiDiBalikLisensi
import snr.keikopos.tenantBaru

@OptIn(ExperimentalTestApi::class)
class ExportImportTest {
    /**
     * DocTabs is reached without an instance, so its open tabs survive from one test to the next;
     * clearing them keeps exact tab-list assertions independent of test order.
     */
    @AfterTest
    fun bersihkan() = DocTabs.reset()

    /**
     * The session is opened on the new tenant before the cashier is seeded; the function returns
     * whatever tenantBaru returned.
     */
    private fun tenant() = tenantBaru().also {
        sesiDiBalikLisensi(it)
        isiKasir("kasir1" to "rahasia")
    }

    /** Template program yang diisi [baris] mulai baris 2 (menimpa baris contoh), disimpan ke berkas .xlsx. */
    private fun isi(template: XSSFWorkbook, vararg baris: List<String>): File = template.use { wb ->
        val sheet = wb.getSheetAt(0)
        // Data goes in from sheet index 1 (spreadsheet row 2), reusing a row the template already
        // has, so its example row is overwritten. With duaBarang the two lists land on indexes 1
        // and 2. Each value is written as a string cell, so numeric columns reach the importer as
        // text; columns past a list's length keep whatever the template holds there.
        baris.forEachIndexed { i, isi ->
            val row = sheet.getRow(i + 1) ?: sheet.createRow(i + 1)
            isi.forEachIndexed { c, v -> row.createCell(c).setCellValue(v) }
        }
        // template.use closes the workbook after it has been written into the temporary file,
        // which is the function's result.
        kotlin.io.path.createTempFile(suffix = ".xlsx").toFile().also { f -> f.outputStream().use { wb.write(it) } }
    }

    /**
     * These are thirteen columns per row in the product template's order. The file's codes BRG001
     * and BRG002 are later replaced by codes built from the jenis MKN and MNM. Quantities 10 and 5
     * go to location TK with supplier SPL0001 and costs 5000 and 3000. The first row's 7500 is
     * read back as its price for the Grosir customer type; the second row leaves that column
     * empty.
     */
    private val duaBarang = arrayOf(
        listOf("BRG001", "Kopi Susu", "MKN", "PCS", "10", "TK", "", "", "SPL0001", "5000", "8000", "7500", ""),
        listOf("BRG002", "Teh Manis", "MNM", "PCS", "5", "TK", "", "", "SPL0001", "3000", "5000", "", ""),
    )

    /** Pratinjau import barang dengan konfirmasinya, dipasang seperti ExportImportScreen memasangnya. */
    @Composable
    private fun Pratinjau(summary: ImportSummary) {
        val scope = rememberCoroutineScope()
        val snackbar = remember { SnackbarHostState() }
        // These three states and the snackbar are handed to runImportWithFeedback; tampil starts
        // true so the preview is on screen when the test arrives.
        val level = remember { mutableStateOf(ToastLevel.Info) }
        val tampil = remember { mutableStateOf(true) }
        val ringkasan = remember { mutableStateOf<ImportSummary?>(summary) }
        Box {
            if (tampil.value) {
                // The import is launched in the composition's coroutine scope, not inside the
                // click handler, and its outcome shows up in the snackbar below; onDismiss does
                // nothing because no test closes the preview.
                ImportPreviewContent(summary, onImport = { s, o -> scope.launch { runImportWithFeedback(snackbar, s, o, level, tampil, ringkasan) } }, onDismiss = {})
            }
            // Each snackbar message is rendered as a plain Text, so tests can find "Import
            // berhasil!" or an error message by its node text.
            SnackbarHost(snackbar) { Text(it.visuals.message) }
        }
    }

    @Test
    fun theToolsSectionOpensExportImport() = runComposeUiTest {
        tenant()
        SessionManager.getInstance().apply {
            simpanLoginKasir(UserEntity("KASIR1", "KASIR1", "kasir1", "rahasia", "Admin"), "rahasia", ingat = false)
            // Local data is refreshed after the Admin login and before ToolsSection is composed
            // from the same SessionManager instance.
            runBlocking { refreshLocalData() }
        }
        DocTabs.reset()
        setContent { ToolsSection(SessionManager.getInstance()) }
        onNodeWithText("Export / Import").performClick()
        waitForIdle()
        // One click must open exactly one document tab, keyed ToolsExportImport.
        assertEquals(listOf("ToolsExportImport"), DocTabs.openTabs.map { it.key })
    }

    @Test
    fun productsCustomersAndSuppliersFromTheProgramsTemplatesImport() = runComposeUiTest {
        tenant()
        val db = DatabaseHelper.database
        val customer = isi(
            templateCustomer(),
            listOf("CST0001", "Budi", "Jl. Mawar 1", "0811", "budi@mail.example", "Grosir"),
            listOf("CST0002", "Sari", "Jl. Melati 2", "0812", "sari@mail.example", "Grosir"),
        )
        // The customer import returns a summary string counting new rows: two filled rows give "2
        // baru".
        assertEquals("Customer: 2 baru", importCustomerFromExcel(customer.path))
        val supplier = isi(
            templateSupplier(),
            listOf("SPL0001", "CV Kopi", "Jl. Industri 5", "0821", "kopi@mail.example", "Pak Budi"),
            listOf("SPL0002", "UD Teh", "Jl. Industri 6", "0822", "teh@mail.example", "Bu Ani"),
        )
        // The supplier import is a suspend function, hence runBlocking, while the customer import
        // is called directly.
        assertEquals("Supplier: 2 baru", runBlocking { importSupplierFromExcel(supplier.path) })
        runBlocking {
            assertEquals(listOf("CST0001", "CST0002"), db.customerDao().selectAllList().map { it.kode }.sorted())
            assertEquals("Jl. Mawar 1", db.customerDao().selectAllList().single { it.kode == "CST0001" }.alamat)
            assertEquals("Pak Budi", db.supplierDao().selectByKode("SPL0001")?.contactPerson)
        }
        val barang = isi(templateBarang(), *duaBarang)
        val summary = runBlocking { ImportParser.parseBarangExcel(barang.path, ImportOptions()) }
        setContent { Pratinjau(summary) }
        // Waiting for the second row's name makes sure the whole preview has rendered before the
        // confirm button is clicked.
        tunggu("Teh Manis")
        onNodeWithText("Konfirmasi Import").performClick()
        tunggu("Import berhasil!")
        runBlocking {
            // The product from BRG001 is stored as MKN0001: its jenis code followed by a
            // four-digit counter starting at 0001.
            assertEquals("Kopi Susu", db.barangDao().selectByKode("MKN0001")?.nama)
            assertEquals("SPL0001", db.barangDao().selectByKode("MNM0001")?.supplier)
            val grosir = db.customerTypeDao().selectAllActive().single { it.nama == "Grosir" }
            // The Grosir type named in the customer rows is active by now, and the row's 7500
            // becomes MKN0001's price for that type.
            assertEquals(listOf(7500.0), db.barangHargaCustomerDao().selectByBarang("MKN0001").filter { it.customerTypeId == grosir.id }.map { it.harga })
        }
        assertEquals(mapOf("TK" to 10.0), stokDi("MKN0001"))
        // The stock row carries the row's HPP, so the location's stock value is 10 × 5000.
        assertEquals(5000.0, runBlocking { db.stockDao().selectByKodeLokasi("MKN0001", "TK") }?.hpp)
    }

    @Test
    fun importedProductsGetTheCodesThePreviewShows() = runComposeUiTest {
        tenant()
        val db = DatabaseHelper.database
        runBlocking {
            db.barangDao().upsert(BarangEntity("B-ROTI", "MKN0001", "Roti Tawar"))
            db.barangDao().upsert(BarangEntity("B-SIRUP", "MNM0001", "Sirup", isDeleted = 1))
        }
        val summary = runBlocking { ImportParser.parseBarangExcel(isi(templateBarang(), *duaBarang).path, ImportOptions()) }
        setContent { Pratinjau(summary) }
        // The file's own codes BRG001/BRG002 give way to the jenis codes the preview shows, past the one in use and the deleted one.
        tunggu("Kode: MKN0002")
        tunggu("Kode: MNM0002")
        onNodeWithText("Konfirmasi Import").performClick()
        tunggu("Import berhasil!")
        val nama = runBlocking { listOf("MKN0001", "MKN0002", "MNM0002", "MNM0001", "BRG001").map { db.barangDao().selectByKode(it)?.nama } }
        // MKN0001 keeps its old product, the imported rows take MKN0002 and MNM0002, selectByKode
        // gives null for the deleted MNM0001, and the file's own code BRG001 is never used.
        assertEquals(listOf("Roti Tawar", "Kopi Susu", "Teh Manis", null, null), nama)
    }

    @Test
    fun aRowWhoseCodeIsAnotherProductsBarcodeShowsTheErrorForThatRow() = runComposeUiTest {
        tenant()
        runBlocking {
            val db = DatabaseHelper.database
            db.barangDao().upsert(BarangEntity("B-KOPI", "KOPI", "Kopi Bubuk"))
            // A variant of another product carries barcode MNM0001, which is the code the second
            // row would receive.
            db.barangVarianDao().upsert(BarangVarianEntity("V-1", "KOPI", "Ukuran", "Besar", barcode = "MNM0001"))
        }
        val summary = runBlocking { ImportParser.parseBarangExcel(isi(templateBarang(), *duaBarang).path, ImportOptions()) }
        setContent { Pratinjau(summary) }
        tunggu("Teh Manis")
        onNodeWithText("Konfirmasi Import").performClick()
        // The error names spreadsheet row 3 because data starts on row 2 and this is the second
        // data row; the check happens only at confirm, after the preview has shown.
        tunggu("Import gagal: Baris 3: Kode MNM0001 sudah dipakai sebagai barcode barang lain")
    }
    @Test
    fun newJenisSharingTheirFirstLettersOrAnExistingCodeGetTheirOwnCodes() = runBlocking {
        tenant()
        val db = DatabaseHelper.database
        // The jenis MIN is saved first, so the new jenis "Minuman" and "Minyak" cannot take the
        // code from their first three letters as it stands.
        BarangRepository(db).saveJenis(JenisModel(id = "", kode = "MIN", nama = "Mie Instan"))
        val berkas = isi(
            templateBarang(),
            listOf("", "Teh Botol", "Minuman", "PCS", "5", "TK", "", "", "SPL0001", "3000", "5000", "", ""),
            listOf("", "Minyak Goreng", "Minyak", "PCS", "5", "TK", "", "", "SPL0001", "14000", "16000", "", ""),
        )
        ImportExecutor.executeImport(ImportParser.parseBarangExcel(berkas.path, ImportOptions()), ImportOptions())
        // Both new jenis start with MIN, so they get MIN2 and MIN3 in row order, and Mie Instan
        // keeps MIN.
        assertEquals(mapOf("MIN" to "Mie Instan", "MIN2" to "Minuman", "MIN3" to "Minyak"), db.jenisDao().selectAllList().filter { it.kode.startsWith("MIN") }.associate { it.kode to it.nama })
        // A product code is its jenis code plus 0001, so the Minyak row becomes MIN30001.
        assertEquals("MIN3", db.barangDao().selectByKode("MIN30001")?.jenis)
    }

    @Test
    fun aCustomerRowWithNumericCodeAndPhoneCellsKeepsTheirDigits() {
        tenant()
        val f = templateCustomer().use { wb ->
            val row = wb.getSheetAt(0).let { it.getRow(1) ?: it.createRow(1) }
            row.createCell(0).setCellValue(1001.0)
            row.createCell(1).setCellValue("Budi")
            // The code and phone cells are true numeric cells here, unlike the string cells isi
            // writes; column 2 is left empty.
            row.createCell(3).setCellValue(628123456789.0)
            kotlin.io.path.createTempFile(suffix = ".xlsx").toFile().also { f -> f.outputStream().use { wb.write(it) } }
        }
        assertEquals("Customer: 1 baru", importCustomerFromExcel(f.path))
        val c = runBlocking { DatabaseHelper.database.customerDao().selectAllList() }.single()
        // The doubles must come back as plain digit strings, "1001" rather than a decimal form,
        // and the phone with all its digits rather than in exponent notation.
        assertEquals("1001" to "628123456789", c.kode to c.cpTelp)
    }
}
