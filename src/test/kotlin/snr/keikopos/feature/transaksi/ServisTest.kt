/*
 * Drives the service-ticket feature against the database reached through DatabaseHelper.database,
 * which each test prepares by calling tenantBaru() first. Customer and device rows are seeded
 * through the DAOs, wrapped in runBlocking. Each test then either renders a screen and clicks
 * through it by visible text, or calls the view models directly and polls their state. View model
 * work finishes asynchronously, so every step that depends on it waits through one of two helpers:
 * one polls the semantics tree for text, the other polls a plain condition. The final checks read
 * back from the DAOs: ticket status, totals, checklist rows, the sales note and journal balance.
 */
package snr.keikopos.feature.transaksi

import snr.keikopos.kolom
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.assertWidthIsAtLeast
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.unit.dp
import androidx.compose.ui.test.onFirst
import snr.keikopos.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.printToString
import snr.keikopos.runDesktopComposeUiTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import androidx.compose.ui.test.getBoundsInRoot
import kotlinx.coroutines.runBlocking
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.AkunEntity
import snr.keikopos.db.entities.ConnectedAccountEntity
import snr.keikopos.db.entities.CustomerEntity
import snr.keikopos.db.entities.DeviceCustomerEntity
import snr.keikopos.feature.transaksi.service_ticket.DiagnostikScreen
import snr.keikopos.feature.transaksi.service_ticket.DiagnostikViewModel
import snr.keikopos.feature.transaksi.service_ticket.ServiceDashboardScreen
import snr.keikopos.feature.transaksi.service_ticket.ServiceHistoryViewModel
import snr.keikopos.feature.transaksi.service_ticket.ServiceInvoiceService
import snr.keikopos.feature.transaksi.service_ticket.ServiceTicketScreen
import snr.keikopos.feature.transaksi.service_ticket.ServiceTicketViewModel
import snr.keikopos.layarDesktop
import snr.keikopos.tenantBaru

/** Tiket servis: dibuka untuk device customer, diberi part, berpindah status; tanpa device ditolak. */
@OptIn(ExperimentalTestApi::class)
class ServisTest {
    /**
     * Waits up to 10 s for any node whose text contains teks. It catches Throwable, so a timeout
     * dumps the whole tree from the root before rethrowing, and the failure log shows what was
     * really on screen. As a member extension it takes precedence over the package-level tunggu in
     * StokTestSupport.
     */
    private fun ComposeUiTest.tunggu(teks: String) = try {
        waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText(teks, substring = true)).fetchSemanticsNodes().isNotEmpty() }
    } catch (e: Throwable) { println(onAllNodes(isRoot()).printToString()); throw e }

    /**
     * Takes the first exact match, so a label that appears in several places does not fail a
     * single-node lookup.
     */
    private fun ComposeUiTest.klik(teks: String) = onAllNodesWithText(teks).onFirst().performClick()
    /**
     * Uses performTextReplacement, so any text already in the field is replaced rather than
     * appended to, unlike the package-level isi.
     */
    private fun ComposeUiTest.isi(label: String, teks: String) =
        kolom(label).performTextReplacement(teks)

    /**
     * Polls every 50 ms on the test thread. check throws IllegalStateException "waktu habis" once
     * 10 s have passed, and the condition is evaluated once more before each check.
     */
    private fun tunggu(syarat: () -> Boolean) {
        val batas = System.currentTimeMillis() + 10_000
        while (!syarat()) { check(System.currentTimeMillis() < batas) { "waktu habis" }; Thread.sleep(50) }
    }

    @Test
    fun tiketUntukDeviceCustomer() = runDesktopComposeUiTest(1280, 800) {
        tenantBaru()
        layarDesktop()
        runBlocking {
            // The device is linked to the customer by kode C00001, not by id C1.
            DatabaseHelper.database.customerDao().upsert(CustomerEntity(id = "C1", kode = "C00001", nama = "Budi"))
            DatabaseHelper.database.deviceCustomerDao().upsert(DeviceCustomerEntity(id = "D1", customerKode = "C00001", merek = "Samsung", model = "A5", serialNumber = "SN1"))
        }
        setContent { ServiceTicketScreen(onBack = {}) }
        // The empty-list text shows that the screen has loaded before "Tiket Baru" is clicked.
        tunggu("Belum ada tiket")
        klik("Tiket Baru")
        // The device option is labelled as brand, model and serial in parentheses. Waiting for it
        // ensures the form has its device list before saving.
        tunggu("Samsung A5 (SN1)")
        isi("Keluhan / catatan", "Layar mati")
        klik("Simpan")
        // The first ticket in a new tenant is numbered TK-0001.
        tunggu("TK-0001")
        // The "→ SELESAI" button that appears next confirms the move to DIPROSES. Because nothing
        // clicks it, the status asserted below is still DIPROSES.
        klik("→ DIPROSES")
        tunggu("→ SELESAI")
        klik("Item")
        klik("Tambah Part/Jasa")
        isi("Nama part / jasa", "LCD")
        isi("Harga", "250000")
        klik("Simpan")
        // The 250000 price is shown with comma grouping as 250,000.
        tunggu("Total: 250,000")
        // single() fails if the flow created more or fewer than one ticket.
        val t = runBlocking { DatabaseHelper.database.serviceTicketDao().selectAll().single() }
        assertEquals("DIPROSES", t.status)
        assertEquals(250_000.0, t.totalPart)
        assertEquals("D1", t.deviceId)
    }

    @Test
    fun diagnostikMemilihTiketDariDaftarDanMencatatKomponen() = runDesktopComposeUiTest(1280, 800) {
        tenantBaru()
        layarDesktop()
        // The device has no serial and no customer row exists, only the customerKode.
        runBlocking { DatabaseHelper.database.deviceCustomerDao().upsert(DeviceCustomerEntity(id = "D1", customerKode = "C00001", merek = "Samsung", model = "A5")) }
        val vm = ServiceTicketViewModel()
        // openAdd must wait for load, because saving is refused while the device list is empty.
        vm.load(); tunggu { vm.state.devices.isNotEmpty() }
        vm.openAdd(); vm.saveTicket(); tunggu { vm.state.tickets.size == 1 }
        setContent { DiagnostikScreen(onBack = {}) }
        tunggu("Samsung A5")
        // Tombol baris seukuran isinya: nomor tiket tetap satu baris, bukan satu huruf per baris.
        onAllNodesWithText("TK-0001").onFirst().assertWidthIsAtLeast(40.dp)
        klik("TK-0001")
        tunggu("Diagnostik TK-0001")
        // The "+ Layar" preset adds the component, and Simpan stores it, listed as "1. Layar".
        klik("+ Layar")
        klik("Simpan")
        tunggu("1. Layar")
        assertEquals(listOf("Layar"), runBlocking { DatabaseHelper.database.diagnostikChecklistDao().selectByTicket("TK-0001") }.map { it.komponen })
        // Tombol "Tambah" di header seukuran isinya: judul tiket tampak dan "Hapus semua" terjangkau.
        onAllNodesWithText("Diagnostik TK-0001").onFirst().assertWidthIsAtLeast(100.dp)
        onAllNodesWithText("Hapus semua").onFirst().assertIsDisplayed()
        klik("Hapus semua")
        // Clearing is confirmed from the DAO, not from the screen.
        tunggu { runBlocking { DatabaseHelper.database.diagnostikChecklistDao().selectByTicket("TK-0001") }.isEmpty() }
    }

    @Test
    fun tanpaDeviceDitolakDanChecklistMasukRiwayat() = runDesktopComposeUiTest(1280, 800) {
        tenantBaru()
        val vm = ServiceTicketViewModel()
        // With no device stored, the only sign that loading is done is that isLoading drops.
        vm.load(); tunggu { !vm.state.isLoading }
        vm.openAdd(); vm.saveTicket()
        // Asserted right after saveTicket without polling, so the refusal is expected to be set
        // before saveTicket returns.
        assertEquals("Pilih device terlebih dahulu.", vm.state.error)

        runBlocking {
            DatabaseHelper.database.deviceCustomerDao().upsert(DeviceCustomerEntity(id = "D1", customerKode = "C00001", merek = "Honda", kmTerakhir = 1850.0))
        }
        vm.load(); tunggu { vm.state.devices.isNotEmpty() }
        vm.openAdd(); vm.saveTicket(); tunggu { vm.state.tickets.size == 1 }
        // The status is changed through the list entry, and the wait confirms that the list copy
        // reflects it.
        vm.updateStatus(vm.state.tickets[0], "SELESAI"); tunggu { vm.state.tickets[0].status == "SELESAI" }

        val diag = DiagnostikViewModel()
        diag.loadTickets(); tunggu { diag.state.tickets.isNotEmpty() }
        diag.selectTicket(diag.state.tickets[0])
        // The preset fills the component, and updateField sets the result by field name before
        // saving.
        diag.openAddPreset("Mesin"); diag.updateField("hasil", "RUSAK"); diag.saveItem()
        tunggu { diag.state.items.size == 1 }
        assertEquals("RUSAK", diag.state.items[0].hasil)

        val riwayat = ServiceHistoryViewModel()
        riwayat.load(); tunggu { riwayat.state.tickets.isNotEmpty() }
        // Filtering by device id D1 keeps only this device's ticket.
        riwayat.setFilterDevice("D1")
        assertEquals(listOf("TK-0001"), riwayat.filteredTickets().map { it.noTicket })
        // Dasbor: status yang dibuka menampilkan tiketnya di bawah kartunya, kartu tetap tampak dan bisa ditutup.
        setContent { ServiceDashboardScreen(onBack = {}) }
        tunggu("1 tiket ·")
        // Clicking the status card expands it. The bounds check then requires the ticket row's top
        // to be at or below the card's bottom, so the card is not covered.
        klik("SELESAI")
        tunggu("TK-0001 · Honda")
        val kartu = onNode(hasText("1 tiket ·", substring = true)).assertIsDisplayed().getBoundsInRoot()
        assertTrue(onNode(hasText("TK-0001 · Honda", substring = true)).getBoundsInRoot().top >= kartu.bottom)
        // A second click on the same card collapses it, and the wait succeeds once no ticket row
        // remains.
        klik("SELESAI")
        waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText("TK-0001 · Honda", substring = true)).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun bayarTiketSelesaiJadiNotaJualLunas() {
        tenantBaru()
        val db = DatabaseHelper.database
        runBlocking {
            db.customerDao().upsert(CustomerEntity(id = "C1", kode = "C00001", nama = "Budi"))
            db.deviceCustomerDao().upsert(DeviceCustomerEntity(id = "D1", customerKode = "C00001", merek = "Samsung", model = "A5"))
        }
        val vm = ServiceTicketViewModel()
        vm.load(); tunggu { vm.state.devices.isNotEmpty() }
        vm.openAdd(); vm.saveTicket(); tunggu { vm.state.tickets.size == 1 }
        vm.openDetail(vm.state.tickets[0]); tunggu { vm.state.showDetail }
        // Item fields are set by string key, with the price passed as text.
        vm.openAddItem(); vm.updateItem("tipeItem", "JASA"); vm.updateItem("namaItem", "Ganti LCD"); vm.updateItem("harga", "150000")
        vm.saveItem(); tunggu { vm.state.selectedItems.size == 1 }
        // The list copy carries the new total, so a status change from the list keeps it.
        vm.updateStatus(vm.state.tickets[0], "SELESAI"); tunggu { vm.state.tickets[0].status == "SELESAI" }

        val tiket = vm.state.tickets[0]
        // totalBiaya equals the single JASA item of 150000.
        assertEquals(150_000.0, tiket.totalBiaya)
        // bukaBayar sets bayarTarget asynchronously, and bayarTotal is read only after it is set.
        vm.bukaBayar(tiket); tunggu { vm.bayarTarget != null }
        assertEquals(150_000.0, vm.bayarTotal)
        val bayar = ServiceInvoiceService.PembayaranService(tunai = vm.bayarTotal)
        // Akun PENJUALAN dan KAS belum dipetakan: invoice tidak dibuat.
        vm.createInvoice(tiket, "ADMIN", bayar)
        // Without mapped accounts the toast begins with "Invoice TIDAK dibuat" and the ticket
        // keeps a null noTrx.
        tunggu { vm.state.toast?.startsWith("Invoice TIDAK dibuat") == true }
        assertEquals(null, runBlocking { db.serviceTicketDao().selectByNoTicket("TK-0001") }?.noTrx)

        runBlocking {
            // Maps KAS to account 110101 and PENJUALAN to 410101, with the sales account posting
            // on the credit side.
            db.akunDao().upsert(AkunEntity("110101", 1101, "Kas"))
            db.akunDao().upsert(AkunEntity("410101", 4101, "Penjualan", normalPost = "Kredit"))
            db.connectedAccountDao().upsert(ConnectedAccountEntity("CA-KAS", "KAS", "110101", "Kas"))
            db.connectedAccountDao().upsert(ConnectedAccountEntity("CA-JUAL", "PENJUALAN", "410101", "Penjualan"))
        }
        // Paid with 200.000 cash: the change stays out of KAS, so the journal balances.
        vm.createInvoice(tiket, "ADMIN", ServiceInvoiceService.PembayaranService(tunai = 200_000.0))
        // The invoice exists once the ticket carries a noTrx, which links to the sales note.
        tunggu { runBlocking { db.serviceTicketDao().selectByNoTicket("TK-0001") }?.noTrx != null }
        val noTrx = runBlocking { db.serviceTicketDao().selectByNoTicket("TK-0001") }!!.noTrx!!
        val nota = runBlocking { db.jualDao().selectHeadByNoTrx(noTrx) }!!
        assertEquals(150_000.0, nota.total)
        // 200000 paid against 150000 still gives sisa 0, not a negative remainder.
        assertEquals(0.0, nota.sisa)
        assertEquals("C00001", nota.customer)
        val jurnal = runBlocking { db.jurnalHeadDao().selectAktif().flatMap { db.jurnalDetailDao().selectByHeadId(it.id) } }
        // KAS is debited 150000, the sale amount, not the 200000 handed over.
        assertEquals(150_000.0, jurnal.filter { it.kodeAkun == "110101" }.sumOf { it.debet })
        assertEquals(jurnal.sumOf { it.debet }, jurnal.sumOf { it.kredit })
    }
}
