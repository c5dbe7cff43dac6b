/*
 * Drives the recipe screen end to end in a 1280x800 desktop Compose test and checks the result
 * both on screen and in the database. Each test first calls tenantBaru and layarDesktop, then
 * optionally seeds DAO rows, then sets ResepScreen as content. Interaction goes through the local
 * helpers tunggu and klik and the shared kolom lookup. Because tunggu polls until text appears,
 * each action is followed by a wait before the next step or database read.
 */
package snr.keikopos.feature.transaksi

import snr.keikopos.kolom
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import snr.keikopos.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.printToString
import snr.keikopos.runDesktopComposeUiTest
import java.io.File
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.feature.transaksi.resep.ResepScreen
import snr.keikopos.db.entities.BarangFarmasiEntity
import snr.keikopos.db.entities.ResepHeadEntity
import snr.keikopos.models.BarangModel
import snr.keikopos.shared.repository.BarangRepository
import androidx.compose.ui.test.onNodeWithContentDescription
import snr.keikopos.layarDesktop
import snr.keikopos.tenantBaru

/** Resep dua obat disimpan lewat layar, etiketnya tercetak ke printer struk berupa berkas. */
@OptIn(ExperimentalTestApi::class)
class ResepTest {
    /**
     * Polls up to 10 seconds for any node whose text contains teks. On timeout it prints the whole
     * semantics tree before rethrowing, so a failure shows what the screen held.
     */
    private fun ComposeUiTest.tunggu(teks: String) = try {
        waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText(teks, substring = true)).fetchSemanticsNodes().isNotEmpty() }
    } catch (e: Throwable) { println(onAllNodes(isRoot()).printToString()); throw e }

    /**
     * Matches whole node text rather than a substring, and clicks the first node when several
     * match.
     */
    private fun ComposeUiTest.klik(teks: String) = onAllNodesWithText(teks).onFirst().performClick()
    private fun ComposeUiTest.isi(label: String, teks: String) =
        kolom(label).performTextReplacement(teks)

    @Test
    fun resepDuaObatDanEtiket() = runDesktopComposeUiTest(1280, 800) {
        tenantBaru()
        layarDesktop()
        val folder = Files.createTempDirectory("etiket").toFile()
        // The label printer is pointed at a temp folder, so printing leaves a file that the test
        // reads back at the end.
        SessionManager.getInstance().printerName = folder.path
        setContent { ResepScreen(onBack = {}) }
        tunggu("Belum ada resep")
        klik("Resep Baru")
        tunggu("Resep Baru R-")
        // Saving before the patient is filled in must show the validation message, checked before
        // any field is typed.
        klik("Simpan")
        tunggu("Nama pasien wajib diisi")
        isi("Pasien", "Ani")
        isi("Obat 1", "Amoxicillin")
        isi("Aturan 1", "3x1")
        // Adds the second medicine row, which is what makes the "Obat 2" field exist.
        klik("+ Obat")
        isi("Obat 2", "Paracetamol")
        klik("Simpan")
        tunggu("tersimpan")
        // single() fails unless exactly one recipe header exists, so the save must have produced
        // one record.
        val head = runBlocking { DatabaseHelper.database.resepHeadDao().selectAll().single() }
        assertEquals(2, runBlocking { DatabaseHelper.database.resepDetailDao().selectByNoResep(head.noResep) }.size)
        // The new recipe is opened from the list by its generated noResep before its label can be
        // printed.
        klik(head.noResep)
        klik("Cetak Etiket")
        tunggu("Etiket dikirim ke printer")
        val etiket = File(folder, "etiket-${head.noResep}.txt").readText()
        // Passing the label text as the message prints it in full if any expected line is missing.
        assertTrue("Obat: Amoxicillin" in etiket && "Aturan: 3x1" in etiket && "Obat: Paracetamol" in etiket, etiket)
    }

    @Test
    fun namaDokterBergelarTampilSekaliDiDaftar() = runDesktopComposeUiTest(1280, 800) {
        tenantBaru()
        layarDesktop()
        runBlocking {
            // The three doctor names cover a lowercase "dr." prefix, no prefix, and a capitalised
            // "Dr" without a dot.
            DatabaseHelper.database.resepHeadDao().upsert(ResepHeadEntity("R1", "R-1", namaDokter = "dr. Rina", namaPasien = "Ani"))
            DatabaseHelper.database.resepHeadDao().upsert(ResepHeadEntity("R2", "R-2", namaDokter = "Budi", namaPasien = "Bayu"))
            DatabaseHelper.database.resepHeadDao().upsert(ResepHeadEntity("R3", "R-3", namaDokter = "Dr Sari", namaPasien = "Cici"))
        }
        setContent { ResepScreen(onBack = {}) }
        tunggu("Ani · dr. Rina ·")
        // A bare name is expected to be shown with "dr. " added, while both prefixed names stay as
        // stored.
        tunggu("Bayu · dr. Budi ·")
        tunggu("Cici · Dr Sari ·")
        // No row may show a doubled prefix, so the existing "dr. Rina" must not get a second
        // "dr.".
        assertTrue(onAllNodes(hasText("dr. dr.", substring = true)).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun obatDariMasterMembawaAturanPakaiFarmasinya() = runDesktopComposeUiTest(1280, 800) {
        tenantBaru()
        layarDesktop()
        runBlocking {
            BarangRepository(DatabaseHelper.database).saveBarang(BarangModel("B-AMX", "AMX", "Amoxicillin 500", satuan = "TAB", harga = 1000.0))
            // The farmasi row is linked to the item by the code "AMX", and its single aturanPakai
            // text carries all four dosing parts.
            DatabaseHelper.database.barangFarmasiDao().upsert(BarangFarmasiEntity("F1", "AMX", aturanPakai = "3x1 1 tablet sesudah makan — habiskan"))
        }
        setContent { ResepScreen(onBack = {}) }
        klik("Resep Baru")
        tunggu("Resep Baru R-")
        isi("Pasien", "Ani")
        onNodeWithContentDescription("Cari obat 1").performClick()
        // The picker is expected to list the item in capitals, and the wait is case-sensitive.
        tunggu("AMOXICILLIN 500")
        klik("AMOXICILLIN 500")
        // Waiting for "sesudah makan" confirms the dosing instructions were filled in from the
        // farmasi record before saving.
        tunggu("sesudah makan")
        klik("Simpan")
        tunggu("tersimpan")
        // The nested single() calls require exactly one header and exactly one detail row.
        val d = runBlocking { DatabaseHelper.database.resepDetailDao().selectByNoResep(DatabaseHelper.database.resepHeadDao().selectAll().single().noResep) }.single()
        // "3x1 1 tablet sesudah makan — habiskan" must be split into frekuensi 3x1, dosis 1
        // tablet, waktu sesudah makan and keterangan habiskan, with the unit TAB taken from the
        // item.
        assertEquals(listOf("AMX", "TAB", "3x1", "1 tablet", "sesudah makan", "habiskan"), listOf(d.kodeBarang, d.satuan, d.frekuensi, d.dosisPerMinum, d.waktuMinum, d.keteranganMinum))
    }
}
