/*
 * UI tests for the second group of master screens and one check that a restricted role sees only
 * its allowed master cards. Most tests start a new tenant, switch to the desktop layout and show
 * one screen. They then try a save with a required field empty, add two entries, edit one and
 * delete the other through hapus. Finally they read the rows back from the database. The helpers
 * click the first or last node with a given text, so the order in which lists and dialogs show
 * their texts matters. The teardown restores the standard layout.
 */
package snr.keikopos.feature.master

import snr.keikopos.kolom
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import snr.keikopos.performClick
import androidx.compose.ui.test.performTextReplacement
import snr.keikopos.runDesktopComposeUiTest
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.printToString
import cafe.adriel.voyager.navigator.Navigator
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.BarangEntity
import snr.keikopos.db.entities.CustomerEntity
import snr.keikopos.db.seeder.CoASeeder
import snr.keikopos.db.seeder.ConnectedAccountSeeder
import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.feature.MainScreen
import snr.keikopos.feature.tabs.DocTabs
import snr.keikopos.isiKasir
import snr.keikopos.sesiDiBalikLisensi
import androidx.compose.ui.test.onLast
import snr.keikopos.feature.ppob.PpobHargaScreen
import snr.keikopos.global.AppState
import snr.keikopos.global.style.AppLayoutState
import snr.keikopos.global.style.LayoutMode
import snr.keikopos.layarDesktop
import snr.keikopos.tenantBaru

/** Tiap layar master II: tambah dua, ubah satu, hapus satu, tolak isian wajib kosong. */
@OptIn(ExperimentalTestApi::class)
class MasterDataIIScreenTest {

    @AfterTest
    fun layarBawaanLagi() {
        AppState.setWideScreen(false)
        AppLayoutState.current = LayoutMode.Standar
    }

    /**
     * Waits up to 30 seconds for a whole-text match and on timeout dumps the tree of every root,
     * so popups in their own root are shown too.
     */
    private fun ComposeUiTest.tunggu(teks: String) = try {
        waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText(teks)).fetchSemanticsNodes().isNotEmpty() }
    } catch (e: Throwable) { println(onAllNodes(isRoot()).printToString()); throw e }

    /**
     * Replaces rather than appends, so a prefilled value such as a generated code is overwritten.
     */
    private fun ComposeUiTest.isi(label: String, teks: String) =
        kolom(label).performTextReplacement(teks)

    /**
     * Clicks the first node whose text is exactly [teks]; where a label also appears elsewhere,
     * the first match wins.
     */
    private fun ComposeUiTest.klik(teks: String) = onAllNodesWithText(teks).onFirst().performClick()

    /** Pilih baris [baris], tekan Hapus lalu HAPUS di dialog; tunggu [pesan]. */
    private fun ComposeUiTest.hapus(baris: String, pesan: String) {
        // The row is selected first so Hapus acts on it; the dialog's HAPUS is awaited before it
        // is clicked.
        klik(baris)
        klik("Hapus")
        tunggu("HAPUS")
        klik("HAPUS")
        tunggu(pesan)
    }

    @Test
    fun customer() = runDesktopComposeUiTest(1280, 800) {
        tenantBaru()
        layarDesktop()
        setContent { CustomerScreen(onBack = {}) }
        tunggu("Data Customer")
        // Form baru (kode berikutnya) dimuat di latar; isian sebelum itu ditimpanya.
        tunggu("C00001")
        // Saving with the name still empty is refused even though the code is prefilled.
        klik("Simpan")
        tunggu("Kode dan nama customer harus diisi")
        isi("Nama Customer", "Budi")
        klik("Simpan")
        tunggu("Data berhasil disimpan")
        // Customer Baru loads the next generated code, C00002.
        klik("Customer Baru")
        tunggu("C00002")
        isi("Nama Customer", "Ani")
        klik("Simpan")
        tunggu("2 Customer")
        // Selecting the row loads it into the form, which is why the button is then Update.
        klik("Budi")
        isi("Nama Customer", "Budi Santoso")
        klik("Update")
        tunggu("Budi Santoso")
        hapus("Ani", "Customer dihapus")
        tunggu("1 Customer")
        // Only C00001 remains, with its edited name.
        assertEquals(listOf("C00001" to "Budi Santoso"), runBlocking { DatabaseHelper.database.customerDao().selectAllList() }.map { it.kode to it.nama })
    }

    @Test
    fun supplier() = runDesktopComposeUiTest(1280, 800) {
        tenantBaru()
        layarDesktop()
        setContent { SupplierScreen(onBack = {}) }
        tunggu("Data Supplier")
        tunggu("S0001")
        // The generated code is cleared so that the missing-code check fires.
        isi("Kode Supplier", "")
        isi("Nama Supplier", "PT Sumber")
        klik("Simpan")
        tunggu("Kode dan nama supplier harus diisi")
        // The code is typed back as S0001, the same value the form had generated.
        isi("Kode Supplier", "S0001")
        klik("Simpan")
        tunggu("Data berhasil disimpan")
        klik("Supplier Baru")
        tunggu("S0002")
        isi("Nama Supplier", "CV Makmur")
        klik("Simpan")
        tunggu("2 Supplier")
        klik("PT Sumber")
        isi("Kota", "Bandung")
        klik("Update")
        tunggu("Bandung")
        hapus("CV Makmur", "Supplier dihapus")
        tunggu("1 Supplier")
        assertEquals(listOf("PT Sumber" to "Bandung"), runBlocking { DatabaseHelper.database.supplierDao().selectAllList() }.map { it.nama to it.kota })
    }

    @Test
    fun hakAkses() = runDesktopComposeUiTest(1280, 800) {
        tenantBaru()
        layarDesktop()
        setContent { HakAksesScreen(onBack = {}) }
        tunggu("Hak Akses")
        klik("Simpan")
        // Saving without a level name is refused.
        tunggu("Level user wajib diisi!")
        isi("Nama Level", "Kasir")
        // Clicking a menu name ticks it for the level; the counter then reads 1 menu.
        klik("Customer")
        klik("Simpan")
        tunggu("1 menu")
        klik("Level Baru")
        isi("Nama Level", "Gudang")
        klik("Simpan")
        tunggu("2 Level")
        // Reopening Kasir keeps Customer and adds Supplier, giving 2 menu.
        klik("Kasir")
        klik("Supplier")
        klik("Update")
        tunggu("2 menu")
        hapus("Gudang", "Level dihapus")
        tunggu("1 Level")
        val kasir = runBlocking { DatabaseHelper.database.hakAksesDao().getAllHakAkses() }.single()
        // Permissions are stored as one JSON array string of menu names.
        assertEquals("Kasir" to "[\"Customer\",\"Supplier\"]", kasir.level to kasir.permissions)
    }

    @Test
    fun perusahaan() = runDesktopComposeUiTest(1280, 800) {
        tenantBaru()
        layarDesktop()
        setContent { PerusahaanScreen(onBack = {}) }
        tunggu("Perusahaan")
        // Clearing the name makes the save hit the required-name message.
        isi("Nama Perusahaan", "")
        klik("Simpan")
        tunggu("Nama toko/perusahaan belum diisi.")
        isi("Nama Perusahaan", "Toko Maju")
        isi("Telepon", "0221234")
        klik("Simpan")
        tunggu("Data berhasil disimpan")
        // The !! makes the test fail if no company row was saved.
        assertEquals("Toko Maju" to "0221234", runBlocking { DatabaseHelper.database.perusahaanDao().getPerusahaan() }!!.let { it.naPer to it.tlp })
    }

    @Test
    fun device() = runDesktopComposeUiTest(1280, 800) {
        tenantBaru()
        runBlocking { DatabaseHelper.database.customerDao().upsert(CustomerEntity("CS-1", "C00001", "Budi")) }
        layarDesktop()
        setContent { DeviceScreen(onBack = {}, onOpenTicket = {}) }
        tunggu("Data Device")
        klik("Device Baru")
        klik("Simpan")
        tunggu("Serial number wajib diisi.")
        isi("Serial Number", "SN-001")
        isi("Merek", "Samsung")
        klik("Simpan")
        tunggu("SN-001")
        klik("Device Baru")
        isi("Serial Number", "SN-002")
        isi("Merek", "Oppo")
        klik("Simpan")
        tunggu("2 Device")
        klik("SN-001")
        isi("Model", "A52")
        klik("Update")
        // Brand and model are shown joined, e.g. Samsung and A52 give "Samsung A52".
        tunggu("Samsung A52")
        // Pesan berikutnya baru tampil setelah snackbar "Device tersimpan" hilang dan dibersihkan layar.
        waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("Device tersimpan")).fetchSemanticsNodes().isEmpty() }
        hapus("SN-002", "Device dihapus")
        tunggu("1 Device")
        // The query returns only SN-001 with its new model.
        assertEquals(listOf("SN-001" to "A52"), runBlocking { DatabaseHelper.database.deviceCustomerDao().selectAll() }.map { it.serialNumber to it.model })
    }

    @Test
    fun ppobHarga() = runDesktopComposeUiTest(1280, 800) {
        tenantBaru()
        layarDesktop()
        setContent { PpobHargaScreen(onBack = {}) }
        tunggu("Harga PPOB")
        isi("Nama Produk", "Telkomsel")
        klik("Simpan")
        // A product name alone is refused until a code is given.
        tunggu("Kode produk belum diisi")
        isi("Kode Produk", "htelkomsel10000")
        isi("Harga Modal", "10500")
        isi("Harga Jual", "12000")
        klik("Simpan")
        // The list shows the margin: 12000 minus 10500 is 1500, printed with a dot as the
        // thousands separator.
        tunggu("1.500")
        klik("Produk Baru")
        isi("Kode Produk", "pln20000")
        isi("Nama Produk", "PLN")
        klik("Simpan")
        tunggu("2 Produk")
        klik("htelkomsel10000")
        isi("Harga Jual", "13000")
        klik("Update")
        // Raising the sale price to 13000 makes the margin 2500.
        tunggu("2.500")
        hapus("pln20000", "Produk dihapus")
        tunggu("1 Produk")
        // selectAll yields a Flow; first() takes the current list, which holds only the edited
        // price.
        assertEquals(listOf(13000.0), runBlocking { DatabaseHelper.database.moPulPriceListDao().selectAll().first() }.map { it.harga })
    }

    @Test
    fun edc() = runDesktopComposeUiTest(1280, 800) {
        tenantBaru()
        // After the accounts are seeded, the screen already counts one EDC before anything is
        // added.
        runBlocking { CoASeeder.seed(DatabaseHelper.database, null); ConnectedAccountSeeder.seed(DatabaseHelper.database) }
        SessionManager.getInstance().userId = "KASIR1"
        layarDesktop()
        setContent { EDCScreen(onBack = {}) }
        tunggu("Data EDC")
        tunggu("1 EDC")
        klik("EDC Baru")
        klik("Simpan")
        tunggu("Nama Bank tidak boleh kosong")
        isi("Nama Bank", "BCA")
        klik("Simpan")
        // The new bank gets account code 1111021002, following the seeded 1111021001.
        tunggu("1111021002")
        klik("EDC Baru")
        isi("Nama Bank", "Mandiri")
        klik("Simpan")
        // Three EDCs: the seeded one plus BCA and Mandiri.
        tunggu("3 EDC")
        klik("BCA")
        isi("Nama Bank", "BCA Syariah")
        klik("Update")
        tunggu("Data berhasil diupdate")
        hapus("Mandiri", "Data berhasil dihapus")
        tunggu("2 EDC")
        // EDC accounts are the active ones under header 111102; sorted by code they are the seeded
        // Bank and the renamed BCA Syariah.
        val edc = runBlocking { DatabaseHelper.database.akunDao().getAllAkun().first() }.filter { it.headerId == 111102 && it.isDeleted == 0 }
        assertEquals(listOf("1111021001" to "Bank", "1111021002" to "BCA Syariah"), edc.map { it.kodeAkun to it.nama }.sortedBy { it.first })
    }

    @Test
    fun biaya() = runDesktopComposeUiTest(1280, 800) {
        tenantBaru()
        runBlocking { CoASeeder.seed(DatabaseHelper.database, null); ConnectedAccountSeeder.seed(DatabaseHelper.database) }
        layarDesktop()
        setContent { BiayaScreen(onBack = {}) }
        tunggu("Data Biaya")
        klik("Biaya Baru")
        klik("Simpan")
        // After this, only the name is typed and the save succeeds.
        tunggu("Kode dan nama biaya wajib diisi")
        isi("Nama Biaya", "Listrik")
        klik("Simpan")
        tunggu("Biaya berhasil disimpan")
        klik("Biaya Baru")
        isi("Nama Biaya", "Air")
        klik("Simpan")
        tunggu("Air")
        klik("Listrik")
        isi("Nama Biaya", "Listrik PLN")
        klik("Update")
        tunggu("Listrik PLN")
        hapus("Air", "Biaya berhasil dihapus")
        val nama = runBlocking { DatabaseHelper.database.akunDao().getAllAkun().first() }.filter { it.isDeleted == 0 }.map { it.nama }
        // Membership is checked instead of a whole list because seeded accounts share the table:
        // Listrik PLN is present, while Air and the old name Listrik are gone.
        assertEquals(listOf(true, false, false), listOf("Listrik PLN" in nama, "Air" in nama, "Listrik" in nama))
    }

    @Test
    fun user() = runDesktopComposeUiTest(1280, 800) {
        tenantBaru()
        // The cashier created here is why the list starts at 1 User and KASIR1 remains at the end.
        isiKasir("kasir1" to "rahasia")
        SessionManager.getInstance().userId = "KASIR1"
        layarDesktop()
        setContent { UserScreen(onBack = {}) }
        tunggu("Data User")
        tunggu("1 User")
        klik("Simpan")
        tunggu("User id tidak boleh kosong")
        for ((id, nama) in listOf("ANI" to "ani", "BUDI" to "budi")) {
            klik("User Baru")
            isi("User ID", id)
            isi("Username", nama)
            isi("Password", "rahasia")
            // Level Akses opens a choice list, and onLast picks the newest Admin node rather than
            // any earlier one.
            klik("Level Akses")
            onAllNodesWithText("Admin").onLast().performClick()
            klik("Simpan")
            tunggu("User berhasil disimpan")
        }
        // Three users: kasir1 plus ANI and BUDI.
        tunggu("3 User")
        klik("ani")
        isi("Username", "ani susanti")
        klik("Update")
        tunggu("User berhasil diupdate")
        hapus("budi", "User berhasil dihapus")
        tunggu("2 User")
        // The deleted BUDI is not among the active users, and sorting by id fixes the order.
        assertEquals(listOf("ANI" to "ani susanti", "KASIR1" to "kasir1"), runBlocking { DatabaseHelper.database.userDao().getActiveUsers() }.map { it.userId to it.userName }.sortedBy { it.first })
    }

    @Test
    fun aRestrictedRoleSeesOnlyTheMasterCardsItMayOpen() = runDesktopComposeUiTest(1280, 800) {
        // The Gudang level may open only Customer and Supplier, and the logged-in user GD1 has
        // that level.
        sesiDiBalikLisensi(tenantBaru())
        isiKasir("kasir1" to "rahasia")
        runBlocking { DatabaseHelper.database.hakAksesDao().upsert(HakAksesEntity("Gudang", "Gudang", "[\"Customer\",\"Supplier\"]")) }
        SessionManager.getInstance().simpanLoginKasir(UserEntity("GD1", "GD1", "gudang1", "rahasia", "Gudang"), "rahasia", ingat = false)
        runBlocking { SessionManager.getInstance().refreshLocalData() }
        DocTabs.reset()
        setContent { Navigator(MainScreen()) }
        // Cards are recognised by their description lines.
        klik("Master Data")
        tunggu("Data pelanggan.")
        tunggu("Data pemasok.")
        // The cards for users, roles, EDC and products are absent for this role.
        for (tersembunyi in listOf("Atur pengguna.", "Atur peran pengguna.", "Kelola mesin EDC.", "Kelola data barang.")) {
            onNodeWithText(tersembunyi).assertDoesNotExist()
        }
        klik("Customer")
        tunggu("Data Customer")
        // Tabs opened by clicking Customer are cleared here because this class's teardown only
        // resets the layout.
        DocTabs.reset()
    }

    @Test
    fun karyawan() = runDesktopComposeUiTest(1280, 800) {
        tenantBaru()
        layarDesktop()
        setContent { snr.keikopos.feature.master.karyawan.KaryawanScreen(onBack = {}) }
        // The empty list's zero counter also marks the screen as loaded.
        tunggu("0 Karyawan")
        klik("Karyawan Baru")
        klik("Simpan")
        tunggu("Kode karyawan wajib diisi.")
        for ((kode, nama) in listOf("K001" to "Andi", "K002" to "Budi")) {
            klik("Karyawan Baru")
            isi("Kode karyawan *", kode)
            isi("Nama lengkap *", nama)
            klik("Simpan")
            tunggu(nama)
        }
        tunggu("2 Karyawan")
        // Pencarian dipersempit lalu dikosongkan: karyawan yang tersaring muncul lagi.
        isi("Cari nama, kode, NIK atau NPWP...", "Andi")
        tunggu("1 Karyawan")
        // The search field is found by the text it now holds; emptying it brings Budi back.
        isi("Andi", "")
        tunggu("2 Karyawan")
        klik("Andi")
        isi("Jabatan", "Kasir")
        klik("Update")
        tunggu("Kasir")
        hapus("Budi", "Karyawan \"Budi\" dihapus")
        tunggu("1 Karyawan")
        // Only rows with isDeleted 0 are compared, and K001 keeps its new job title.
        assertEquals(listOf("K001" to "Kasir"), runBlocking { DatabaseHelper.database.karyawanDao().selectAll() }.filter { it.isDeleted == 0 }.map { it.id to it.jabatan })
    }

    @Test
    fun mekanik() = runDesktopComposeUiTest(1280, 800) {
        tenantBaru()
        layarDesktop()
        setContent { MekanikScreen(onBack = {}) }
        tunggu("0 Mekanik")
        klik("Mekanik Baru")
        klik("Simpan")
        tunggu("Nama mekanik wajib diisi.")
        for (nama in listOf("Joko", "Slamet")) {
            klik("Mekanik Baru")
            isi("Nama", nama)
            klik("Simpan")
            tunggu(nama)
        }
        tunggu("2 Mekanik")
        klik("Joko")
        isi("Tarif per jam", "50000")
        klik("Update")
        // The rate is shown with a dot as thousands separator: 50000 as 50.000.
        tunggu("50.000")
        hapus("Slamet", "Mekanik dihapus")
        tunggu("1 Mekanik")
        assertEquals(listOf("Joko" to 50000.0), runBlocking { DatabaseHelper.database.mekanikDao().selectAll() }.map { it.nama to it.tarifPerJam })
    }

    @Test
    fun meja() = runDesktopComposeUiTest(1280, 800) {
        tenantBaru()
        layarDesktop()
        setContent { MejaScreen(onBack = {}) }
        tunggu("0 Meja")
        klik("Meja Baru")
        klik("Simpan")
        tunggu("Nomor dan Nama wajib diisi")
        for ((nomor, nama) in listOf("01" to "Jendela", "02" to "Teras")) {
            klik("Meja Baru")
            isi("Nomor Meja", nomor)
            isi("Nama (opsional)", nama)
            klik("Simpan")
            tunggu(nama)
        }
        tunggu("2 Meja")
        klik("Jendela")
        isi("Kapasitas kursi", "6")
        // This form saves an edit with Simpan, not Update.
        klik("Simpan")
        tunggu("Meja disimpan")
        // The counter reaching 1 Meja is the sign that the delete finished.
        hapus("Teras", "1 Meja")
        assertEquals(listOf("01" to 6), runBlocking { DatabaseHelper.database.mejaDao().selectAll() }.map { it.nomor to it.kapasitas })
    }

    @Test
    fun garansi() = runDesktopComposeUiTest(1280, 800) {
        tenantBaru()
        isiKasir("kasir1" to "rahasia")
        SessionManager.getInstance().simpanLoginKasir(UserEntity("KASIR1", "KASIR1", "kasir1", "rahasia", "Admin"), "rahasia", ingat = false)
        runBlocking {
            SessionManager.getInstance().refreshLocalData()
            DatabaseHelper.database.barangDao().upsert(BarangEntity(id = "B1", kode = "BRG001", nama = "Kipas"))
            DatabaseHelper.database.barangDao().upsert(BarangEntity(id = "B2", kode = "BRG002", nama = "Lampu"))
        }
        layarDesktop()
        setContent { WarrantyScreen(onBack = {}) }
        tunggu("Tambah Garansi")
        klik("Tambah Garansi")
        // Clearing the prefilled start date makes the save hit the required-date message.
        isi("Tanggal Mulai", "")
        klik("Simpan Garansi")
        tunggu("Tanggal mulai wajib diisi.")
        isi("Tanggal Mulai", "2026-12-01")
        klik("Simpan Garansi")
        tunggu("Garansi tersimpan")
        klik("Tambah Garansi")
        // Nama Barang opens a product choice, and Lampu is taken from it.
        klik("Nama Barang")
        onAllNodesWithText("Lampu").onLast().performClick()
        klik("Simpan Garansi")
        // Reads the non-deleted warranties on each call, so the waits below see fresh rows.
        val garansi = { runBlocking { DatabaseHelper.database.warrantyDao().selectAll() }.filter { it.isDeleted == 0 } }
        // Waits on the database because no on-screen message is awaited after this save.
        waitUntil(timeoutMillis = 30_000) { garansi().size == 2 }
        // The first Edit button is used; the check is only that some warranty gets 60 days.
        klik("Edit")
        isi("Lama Garansi (Hari)", "60")
        klik("Update Garansi")
        waitUntil(timeoutMillis = 30_000) { garansi().any { it.lamaGaransi == 60 } }
        // The form closing, with Update Garansi gone, is awaited before deleting.
        waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("Update Garansi")).fetchSemanticsNodes().isEmpty() }
        klik("Hapus")
        tunggu("HAPUS")
        klik("HAPUS")
        tunggu("Garansi dihapus")
        // One of the two warranties remains.
        assertEquals(1, garansi().size)
    }
}
