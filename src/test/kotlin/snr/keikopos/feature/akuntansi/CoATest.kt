/*
 * Tests the chart of accounts screen and the connected-account screen. The file also holds two
 * helpers that the other tests in this package reuse: tenantBerCoA, a new tenant with the seeded
 * chart and mappings, and tunggu, a 30-second wait for text. The CoA tests add an account under a
 * header and check that deleting an account still in use is refused. That refusal is checked from
 * the screen for an account with journal lines, and from the repository for an account held by a
 * mapping. The last test repoints one mapping to another account.
 */
package snr.keikopos.feature.akuntansi

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import snr.keikopos.performClick
import androidx.compose.ui.test.performTextInput
import snr.keikopos.runComposeUiTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.shared.repository.AkunMasihDipakaiException
import snr.keikopos.db.seeder.CoASeeder
import snr.keikopos.db.seeder.ConnectedAccountSeeder
import snr.keikopos.feature.akuntansi.coa.CoAScreen
import snr.keikopos.feature.akuntansi.connected_account.ConnectedAccountScreen
import snr.keikopos.tenantBaru

/** Tenant baru dengan bagan akun dan pemetaan bawaan, seperti sesudah login master pertama. */
internal fun tenantBerCoA() {
    tenantBaru()
    // Seeding is blocked on, so the chart and mappings exist before any screen is composed. The
    // chart is seeded first, then the mappings.
    runBlocking {
        CoASeeder.seed(DatabaseHelper.database, null)
        ConnectedAccountSeeder.seed(DatabaseHelper.database)
    }
}

/**
 * Matches the whole text unless substring is true, and waits up to 30 seconds for at least one
 * matching node.
 */
@OptIn(ExperimentalTestApi::class)
internal fun ComposeUiTest.tunggu(teks: String, substring: Boolean = false) =
    waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText(teks, substring = substring)).fetchSemanticsNodes().isNotEmpty() }

@OptIn(ExperimentalTestApi::class)
class CoATest {
    @Test
    fun anAccountIsAddedUnderAHeader() = runComposeUiTest {
        tenantBerCoA()
        setContent { CoAScreen(onBack = {}) }
        tunggu("111101  Kas")
        // Adds a child under the Kas header, whose id 111101 appears in the row text.
        onNodeWithContentDescription("Tambah akun di Kas").performClick()
        tunggu("Tambah Akun")
        onNodeWithText("Nama Akun").performTextInput("Kas Kecil")
        onNodeWithText("Simpan").performClick()
        tunggu("Kas Kecil")
        // The test expects code 1111011002, which follows Kas 1111011001 under header 111101. The
        // new account keeps 111101 as its headerId.
        val akun = runBlocking { DatabaseHelper.database.akunDao().selectByKodeAkun("1111011002") }
        assertEquals("Kas Kecil", akun?.nama)
        assertEquals(111101, akun?.headerId)
    }

    @Test
    fun deletingAnAccountInUseIsRefused() = runComposeUiTest {
        tenantBerCoA()
        // The sample journals use 5111011002 on exactly one line, the electricity payment, which
        // is why the refusal below counts 1 journal line.
        isiJurnalContoh()
        setContent { CoAScreen(onBack = {}) }
        tunggu("111101  Kas")
        onNodeWithText("Cari kode / nama akun").performTextInput("Listrik")
        tunggu("Biaya Listrik, Air dan Telepon")
        onNodeWithText("Biaya Listrik, Air dan Telepon").performClick()
        onNodeWithText("Hapus Akun").performClick()
        onNodeWithText("Hapus").performClick()
        tunggu("Gagal menghapus: Akun 5111011002 masih dipakai 1 baris jurnal; tidak bisa dihapus")
        // The refused delete leaves the account's isDeleted at 0.
        assertEquals(0, runBlocking { DatabaseHelper.database.akunDao().selectByKodeAkun("5111011002") }?.isDeleted)
        // Akun yang dipetakan di Connected Account juga ditahan.
        val e = assertFailsWith<AkunMasihDipakaiException> { runBlocking { RepositoryHelper.switcher.coARepository.deleteAkun("1111031007") } }
        // deleteAkun is called on the repository directly. 1111031007 has no lines in these
        // journals but is used by a mapping, and the exception message names that
        // STOCK_BARANG_JADI mapping.
        assertTrue("STOCK_BARANG_JADI" in e.message.orEmpty())
    }

    @Test
    fun aConnectedAccountIsPointedAtAnotherAccount() = runComposeUiTest {
        tenantBerCoA()
        setContent { ConnectedAccountScreen(onBack = {}) }
        tunggu("KAS_KELUAR")
        onNodeWithText("KAS_KELUAR").performClick()
        tunggu("Ubah KAS_KELUAR")
        // Opens the account picker, whose entries are shown as code and name.
        onNodeWithText("Akun CoA").performClick()
        onNodeWithText("1111021001 Bank").performClick()
        onNodeWithText("Simpan").performClick()
        tunggu("Connected account berhasil disimpan")
        val ca = runBlocking { DatabaseHelper.database.connectedAccountDao().selectByFunctionCode("KAS_KELUAR") }
        assertEquals("1111021001", ca?.kodeAkun)
        // The mapping stores both the code and the name of the chosen account.
        assertEquals("Bank", ca?.namaAkun)
    }
}
