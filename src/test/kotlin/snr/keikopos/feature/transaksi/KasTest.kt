/*
 * Runs UI tests on the cash screens (cash out, cash in, operating expense, supplier down payment
 * and bilyet giro) against a freshly seeded tenant, then reads the database to check what each
 * save wrote. Each test follows the same path: tenantUang prepares the tenant, setContent shows
 * one screen, the test fills fields and presses buttons, waits for the on-screen text, and finally
 * compares saldoJurnal or a DAO query with the expected numbers. Most tests first press SIMPAN
 * with a required field empty and wait for the refusal message before entering valid data.
 * pilihAkun drives the account picker that the cash-in and cash-out forms share.
 */
package snr.keikopos.feature.transaksi

import snr.keikopos.kolom
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import snr.keikopos.performClick
import androidx.compose.ui.test.performTextReplacement
import snr.keikopos.runComposeUiTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.seeder.CoASeeder
import snr.keikopos.db.seeder.ConnectedAccountSeeder
import snr.keikopos.feature.transaksi.kas_keluar.KasKeluarScreen
import snr.keikopos.feature.transaksi.kas_keluar.KasMasukScreen
import snr.keikopos.isiKasir
import snr.keikopos.tenantBaru

/** Tenant baru dengan CoA dan Connected Account bawaan, kasir Admin login. */
internal fun tenantUang() {
    // The tenant is created first, so the two seeders and the cashier below all write into its
    // database.
    tenantBaru()
    runBlocking {
        // Accounts are seeded before connected accounts, which the journal tests then post
        // against.
        CoASeeder.seed(DatabaseHelper.database, null)
        ConnectedAccountSeeder.seed(DatabaseHelper.database)
    }
    isiKasir("kasir1" to "rahasia")
    // The level is set and the session is reloaded from the database only after the cashier row
    // exists.
    SessionManager.getInstance().apply {
        level = "Admin"
        runBlocking { muatUlangSesiDariDb() }
    }
}

/** Debet dan kredit jurnal sah per akun. */
internal fun saldoJurnal(): Map<String, Double> = runBlocking {
    // Only active journal heads count, so a deleted document's lines drop out of the sums. Each
    // account's value is debit minus credit, so an entry of 150000 debited to one account and
    // credited to another shows as +150000 and -150000. With no active journal the result is an
    // empty map.
    val db = DatabaseHelper.database
    db.jurnalHeadDao().selectAktif().flatMap { db.jurnalDetailDao().selectByHeadId(it.id) }
        .groupBy { it.kodeAkun }.mapValues { (_, l) -> l.sumOf { it.debet - it.kredit } }
}

/**
 * Opens the account picker, searches by code and clicks the matching result row.
 */
@OptIn(ExperimentalTestApi::class)
internal fun ComposeUiTest.pilihAkun(kode: String) {
    onNodeWithText("PILIH AKUN").performClick()
    tunggu("Cari akun")
    kolom("Cari akun (kode/nama)").performTextReplacement(kode)
    // The search field itself holds the code and already counts as one matching node, so a count
    // above one means at least one result row has appeared.
    waitUntil(timeoutMillis = 30_000) { onAllNodesWithText(kode).fetchSemanticsNodes().size > 1 }
    // The last matching node is the result row, not the search field.
    onAllNodesWithText(kode).onLast().performClick()
}

/**
 * Covers cash out and cash in: validation messages, the journal each save writes, and how editing
 * and deleting change that journal.
 */
@OptIn(ExperimentalTestApi::class)
class KasTest {

    /**
     * The first SIMPAN lacks an account, and the second has an account but no amount. Each refusal
     * is checked before the two valid saves.
     */
    @Test
    fun cashOutSavesTwoDocumentsWithTheirJournalsAndRefusesAnEmptyAmount() = runComposeUiTest {
        tenantUang()
        setContent { KasKeluarScreen(onBack = {}) }
        tunggu("Riwayat")
        onNodeWithText("SIMPAN").performClick()
        tunggu("Akun belum dipilih")
        pilihAkun("5111011004")
        onNodeWithText("SIMPAN").performClick()
        tunggu("Jumlah harus lebih dari 0")
        kolom("Jumlah").performTextReplacement("150000")
        kolom("Keterangan").performTextReplacement("Bensin")
        onNodeWithText("SIMPAN").performClick()
        // The description appearing in the history shows that the first document was saved.
        tunggu("Bensin")
        pilihAkun("5111011001")
        kolom("Jumlah").performTextReplacement("50000")
        onNodeWithText("SIMPAN").performClick()
        tunggu("Biaya Gaji Karyawan")
        // Two expense accounts are debited 150000 and 50000, and the credited account carries
        // their sum: 150000 + 50000 = 200000, shown as -200000.
        assertEquals(mapOf("5111011004" to 150000.0, "5111011001" to 50000.0, "1111011001" to -200000.0), saldoJurnal())
    }

    /**
     * Saves a cash-in of 75000, edits it to 80000 and then deletes it, checking the journal after
     * each step.
     */
    @Test
    fun cashInEditReplacesItsJournalAndDeleteRemovesIt() = runComposeUiTest {
        tenantUang()
        setContent { KasMasukScreen(onDismiss = {}) }
        tunggu("Riwayat")
        pilihAkun("3111011001")
        kolom("Jumlah").performTextReplacement("75000")
        onNodeWithText("SIMPAN").performClick()
        tunggu("Penjualan")
        assertEquals(mapOf("1111011001" to 75000.0, "3111011001" to -75000.0), saldoJurnal())
        // Jurnal sudah terkirim ke server; baris lama yang diganti harus terkirim lagi sebagai terhapus.
        val db = DatabaseHelper.database
        // single() fails unless the cash-in produced exactly one active journal head.
        val headId = runBlocking { db.jurnalHeadDao().selectAktif() }.single().id
        runBlocking { db.jurnalDetailDao().upsertDetails(db.jurnalDetailDao().selectByHeadId(headId).map { it.copy(isSynced = 1) }) }
        // substring = true because the edit button's description holds more than the word "Ubah".
        onNodeWithContentDescription("Ubah", substring = true).performClick()
        tunggu("Ubah KM")
        kolom("Jumlah").performTextReplacement("80000")
        onNodeWithText("SIMPAN").performClick()
        tunggu("80.000")
        assertEquals(mapOf("1111011001" to 80000.0, "3111011001" to -80000.0), saldoJurnal())
        // The voided rows are read alongside the active ones. Exactly two old detail rows must be
        // marked deleted, and both must have isSynced back at 0 after the edit.
        assertEquals(listOf(0, 0), runBlocking { db.jurnalDetailDao().selectByHeadIdTermasukVoid(headId) }.filter { it.isDeleted == 1 }.map { it.isSynced })
        onNodeWithContentDescription("Hapus", substring = true).performClick()
        // The last "HAPUS" node is taken as the confirmation dialog's button.
        onAllNodesWithText("HAPUS").onLast().performClick()
        tunggu("dihapus")
        assertEquals(emptyMap(), saldoJurnal())
        // After the delete, the history query returns no cash-in rows.
        assertEquals(0, runBlocking { DatabaseHelper.database.kasMasukDao().selectRiwayat("", "9999", "") }.size)
    }
}

/**
 * Checks an expense paid partly in cash and partly by bank, under the desktop layout.
 */
@OptIn(ExperimentalTestApi::class)
class BiayaOperasionalTest {
    /** Tata letak sebelum tes ini (lebar, mode), dipulihkan sesudahnya. */
    private var layarSebelum: Pair<Boolean, snr.keikopos.global.style.LayoutMode>? = null

    /**
     * Nothing is restored when the test never recorded the layout, that is, when layarSebelum is
     * still null.
     */
    @kotlin.test.AfterTest
    fun layarSemula() {
        layarSebelum?.let { (lebar, mode) ->
            snr.keikopos.global.AppState.setWideScreen(lebar)
            snr.keikopos.global.style.AppLayoutState.current = mode
        }
    }

    @Test
    fun anExpensePaidPartlyByBankIsJournaledAndAnOverPaymentIsRefused() = runComposeUiTest {
        tenantUang()
        // The program's desktop layout: the cost finder opens as a dialog.
        layarSebelum = snr.keikopos.global.AppState.isWideScreen to snr.keikopos.global.style.AppLayoutState.current
        snr.keikopos.layarDesktop()
        setContent { snr.keikopos.feature.transaksi.biaya_operasional.BiayaOperasionalScreen(onBack = {}) }
        tunggu("Riwayat")
        onNodeWithContentDescription("Pilih biaya").performClick()
        tunggu("Cari Biaya (kode/nama)...")
        // performTextInput appends the text instead of replacing it.
        kolom("Cari Biaya (kode/nama)...").performTextInput("Lain-lain")
        tunggu("Biaya Operasional Lain-lain")
        onAllNodesWithText("Biaya Operasional Lain-lain").onLast().performClick()
        tunggu("5111011004 - Biaya Operasional Lain-lain")
        onNodeWithText("SIMPAN").performClick()
        tunggu("Jumlah harus lebih dari 0")
        kolom("Jumlah").performTextReplacement("100000")
        // onNode fails unless exactly one toggleable node exists. Switching it on shows the bank
        // payment fields.
        onNode(isToggleable()).performClick()
        tunggu("Bank")
        kolom("Tunai").performTextReplacement("30000")
        onNodeWithText("SIMPAN").performClick()
        // With 30000 in cash entered, the save is refused with the over-payment message.
        tunggu("Pembayaran melebihi jumlah biaya")
        // 30000 cash plus 70000 non-cash now equals the 100000 expense, so the next save is
        // accepted.
        kolom("Non Tunai").performTextReplacement("70000")
        kolom("Keterangan").performTextReplacement("Listrik")
        onNodeWithText("SIMPAN").performClick()
        tunggu("Listrik")
        // The expense is debited 100000, and the credit is split into 30000 and 70000 on two
        // accounts.
        assertEquals(mapOf("5111011004" to 100000.0, "1111011001" to -30000.0, "1111021001" to -70000.0), saldoJurnal())
    }
}

/**
 * Covers a supplier down payment from its journal, through partial use by a purchase, to an edit
 * limited by that use.
 */
@OptIn(ExperimentalTestApi::class)
class UangMukaSupplierTest {

    @Test
    fun aDownPaymentIsJournaledUsedByAPurchaseAndCannotShrinkBelowWhatWasUsed() = runComposeUiTest {
        tenantUang()
        // This supplier is the one the picker later shows as "SUP01 - Toko Sumber".
        runBlocking { DatabaseHelper.database.supplierDao().upsert(snr.keikopos.db.entities.SupplierEntity("S1", "SUP01", "Toko Sumber")) }
        setContent { snr.keikopos.feature.transaksi.uang_muka_supplier.UangMukaSupplierScreen(onBack = {}) }
        tunggu("Belum ada sisa uang muka")
        onNodeWithText("TAMBAH").performClick()
        tunggu("Uang Muka Baru")
        // The picker's first child receives the click through its OnClick semantics action.
        onNodeWithContentDescription("Pilih supplier").onChildren().onFirst().performSemanticsAction(SemanticsActions.OnClick)
        tunggu("SUP01 - Toko Sumber")
        onAllNodesWithText("SUP01 - Toko Sumber").onLast().performClick()
        onNodeWithText("SIMPAN").performClick()
        tunggu("Jumlah harus lebih dari 0")
        kolom("Jumlah").performTextReplacement("500000")
        onNodeWithText("SIMPAN").performClick()
        // Jurnal ditulis sesudah daftar dimuat ulang, sebelum pesan tersimpan.
        waitUntil(timeoutMillis = 30_000) { saldoJurnal() == mapOf("1111051001" to 500000.0, "1111011001" to -500000.0) }

        // Pembelian memakai 300.000 dari DP ini, seperti simpanan pembelian memanggilnya.
        runBlocking {
            val dao = DatabaseHelper.database.uangMukaSupplierDao()
            val um = dao.selectAllList().single()
            // Marks 300000 of the down payment as used and lowers its remaining amount by the same
            // sum.
            dao.updatePenggunaan(um.id, 300000.0, um.sisa - 300000.0, "BELI-1", false, System.currentTimeMillis())
        }
        onNodeWithContentDescription("Ubah uang muka SUP01").performClick()
        tunggu("Ubah Uang Muka")
        kolom("Jumlah").performTextReplacement("200000")
        onNodeWithText("SIMPAN").performClick()
        // 200000 is less than the 300000 already used, so the edit is refused.
        tunggu("Jumlah kurang dari uang muka yang sudah dipakai")
        kolom("Jumlah").performTextReplacement("400000")
        onNodeWithText("SIMPAN").performClick()
        // 400000 - 300000 used = 100000 remaining.
        tunggu("Sisa Rp 100.000")
        // The supplier balance is read by supplier code and must equal the remaining 100000.
        assertEquals(100000.0, runBlocking { snr.keikopos.shared.repository.UangMukaSupplierRepository(DatabaseHelper.database).saldoSupplier("SUP01") })
        // The journal follows the new total of 400000, not the remaining amount.
        waitUntil(timeoutMillis = 30_000) { saldoJurnal() == mapOf("1111051001" to 400000.0, "1111011001" to -400000.0) }
    }
}

/**
 * Records an incoming giro, refuses an empty nominal, cashes the giro, and checks its status and
 * the outstanding total.
 */
@OptIn(ExperimentalTestApi::class)
class BilyetGiroTest {

    @Test
    fun aGiroIsRecordedThenCashedAndAnEmptyNominalIsRefused() = runComposeUiTest {
        tenantUang()
        setContent { snr.keikopos.feature.transaksi.bilyet_giro.BilyetGiroScreen(onBack = {}) }
        // The summary line of outstanding incoming giros must show before the form is used.
        tunggu("Beredar: masuk")
        onNodeWithText("TAMBAH").performClick()
        tunggu("Bilyet Giro Baru")
        kolom("No. BG").performTextReplacement("BG-001")
        kolom("Bank").performTextReplacement("BCA")
        // With number and bank filled in but no nominal, the save is refused.
        onNodeWithText("SIMPAN").performClick()
        tunggu("Nominal harus lebih dari 0")
        kolom("Nominal").performTextReplacement("250000")
        onNodeWithText("SIMPAN").performClick()
        tunggu("BG-001 · BCA · MASUK")
        tunggu("Beredar: masuk Rp 250.000")
        // The first click, on the list row, opens a confirmation. The last "CAIRKAN" node is that
        // dialog's button.
        onNodeWithText("CAIRKAN").performClick()
        onAllNodesWithText("CAIRKAN").onLast().performClick()
        tunggu("Giro dicairkan")
        // The giro's stored status changes to CAIR.
        assertEquals(listOf("CAIR"), runBlocking { DatabaseHelper.database.bilyetGiroDao().selectAllList().map { it.status } })
        // Once cashed, the giro no longer counts in the outstanding incoming total.
        tunggu("Beredar: masuk Rp 0")
    }
}
