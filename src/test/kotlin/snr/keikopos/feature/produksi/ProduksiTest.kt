package snr.keikopos.feature.produksi

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.runComposeUiTest
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.BillOfMaterialsEntity
import snr.keikopos.db.entities.RekananEntity
import snr.keikopos.feature.master.MasterDataMenu
import snr.keikopos.feature.tabs.DocTabs
import snr.keikopos.feature.transaksi.TransaksiStokMenu
import snr.keikopos.feature.transaksi.tunggu
import snr.keikopos.isiKasir
import snr.keikopos.models.BarangModel
import snr.keikopos.models.LokasiModel
import snr.keikopos.shared.repository.BarangRepository
import snr.keikopos.shared.repository.BillOfMaterialsRepository
import snr.keikopos.shared.repository.LokasiRepository
import snr.keikopos.shared.repository.ProductionOrderRepository
import snr.keikopos.tenantBaru

@OptIn(ExperimentalTestApi::class)
class ProduksiTest {

    @AfterTest
    fun bersih() {
        DocTabs.reset()
        SessionManager.getInstance().lokasi = ""
    }

    /** Kasir Admin di lokasi TK; bahan KAIN (100, HPP 10.000) dan BENANG (50, HPP 2.000), produk KAOS. */
    private fun siapkan() {
        tenantBaru()
        isiKasir("kasir1" to "rahasia")
        SessionManager.getInstance().apply { level = "Admin"; lokasi = "TK"; runBlocking { muatUlangSesiDariDb() } }
        runBlocking {
            val db = DatabaseHelper.database
            LokasiRepository(db).saveLokasi(LokasiModel("", "TK", "Toko"))
            val barang = BarangRepository(db)
            for ((kode, nama, stok, hpp) in listOf(
                Baris("KAIN", "Kain", 100.0, 10_000.0), Baris("BENANG", "Benang", 50.0, 2_000.0), Baris("KAOS", "Kaos", 0.0, 0.0),
            )) {
                barang.saveBarang(BarangModel("B-$kode", kode, nama, satuan = "PCS", hpp = hpp))
                barang.updateStockAwal(kode, "TK", stok)
                val s = db.stockDao().selectByKodeLokasi(kode, "TK")!!
                db.stockDao().upsert(s.copy(hpp = hpp))
            }
        }
    }

    private data class Baris(val kode: String, val nama: String, val stok: Double, val hpp: Double)

    private fun stok(kode: String) = runBlocking { DatabaseHelper.database.stockDao().selectByKodeLokasi(kode, "TK")!! }

    private fun ComposeUiTest.isi(label: String, teks: String) =
        onNode(hasSetTextAction() and hasText(label)).performTextReplacement(teks)

    /** Bagian menu; kartu yang dibuka menggantikannya seperti tab dokumen di jendela utama. */
    private fun ComposeUiTest.tampil(menu: @androidx.compose.runtime.Composable () -> Unit) {
        DocTabs.reset()
        setContent {
            val tab = DocTabs.openTabs.firstOrNull { it.id == DocTabs.activeTabId }
            if (tab == null) menu() else tab.content(tab.key)
        }
    }

    @Test
    fun aBomOfTwoMaterialsAndAPartnerAreMadeFromTheMasterDataCards() = runComposeUiTest {
        siapkan()
        tampil { MasterDataMenu(SessionManager.getInstance()) }
        tunggu("Rekanan")
        // The product list loads once when the tab opens; in a long run it can come up before the
        // rows are readable, so the tab is opened again until the product shows.
        for (coba in 1..5) {
            DocTabs.reset()
            tunggu("Rekanan")
            onAllNodesWithText("BOM").onFirst().performClick()
            tunggu("Master BOM")
            if (runCatching { waitUntil(timeoutMillis = 5_000) { onAllNodesWithText("KAOS • Kaos").fetchSemanticsNodes().isNotEmpty() } }.isSuccess) break
        }
        onNodeWithText("KAOS • Kaos").performClick()
        tunggu("Tambah bahan")
        isi("Kode bahan", "KAIN"); isi("Qty per unit", "2")
        onNodeWithText("Tambah bahan").performClick()
        tunggu("Hapus KAIN")
        isi("Kode bahan", "BENANG"); isi("Qty per unit", "1")
        onNodeWithText("Tambah bahan").performClick()
        tunggu("Hapus BENANG")
        val bom = runBlocking { BillOfMaterialsRepository(DatabaseHelper.database).getByProduk("KAOS") }
        assertEquals(mapOf("BENANG" to 1.0, "KAIN" to 2.0), bom.associate { it.kodeBahan to it.qty })

        DocTabs.reset()
        tunggu("Rekanan")
        onAllNodesWithText("Rekanan").onFirst().performClick()
        tunggu("Master Rekanan")
        isi("Nama rekanan", "Penjahit Ani"); isi("Jenis proses", "Jahit")
        onNodeWithText("Simpan").performClick()
        tunggu("Data berhasil disimpan")
        tunggu("Penjahit Ani")
        assertEquals(listOf("Penjahit Ani"), runBlocking { DatabaseHelper.database.rekananDao().selectAllList().map { it.nama } })
    }

    @Test
    fun anSpkConsumesItsBomGoesToThePartnerAndBringsTheProductInAtItsCost() = runComposeUiTest {
        siapkan()
        runBlocking {
            val bom = BillOfMaterialsRepository(DatabaseHelper.database)
            bom.save(BillOfMaterialsEntity("BOM-1", "KAOS", "KAIN", 2.0))
            bom.save(BillOfMaterialsEntity("BOM-2", "KAOS", "BENANG", 1.0))
            DatabaseHelper.database.rekananDao().upsert(RekananEntity("R-1", "Penjahit Ani"))
        }
        tampil { TransaksiStokMenu(SessionManager.getInstance()) }
        tunggu("Produksi")
        onAllNodesWithText("Produksi").onFirst().performClick()
        tunggu("Buat SPK")
        // Tanpa produk: ditolak, tidak ada SPK.
        onNodeWithText("Buat SPK").performClick()
        tunggu("Kode produk belum diisi")
        val repo = ProductionOrderRepository(DatabaseHelper.database)
        assertEquals(0, runBlocking { repo.getAll().size })

        isi("Kode produk", "KAOS"); isi("Qty rencana", "10"); isi("Biaya Produksi", "5000")
        onNodeWithText("Buat SPK").performClick()
        tunggu("OPEN")
        onNodeWithText("Mulai").performClick()
        tunggu("IN_PROGRESS")
        // Bahan keluar menurut BOM: 10 × (2 KAIN + 1 BENANG).
        waitUntil(timeoutMillis = 30_000) { stok("BENANG").stok == 40.0 && stok("KAIN").stok == 80.0 }
        assertEquals(80.0, stok("KAIN").stok)

        val spk = runBlocking { repo.getAll().single() }
        runBlocking {
            kirimSpkKeRekanan(repo, spk, "R-1")
            terimaHasilSpk(spk, 9.0, 1.0)
            tutupSpkSelesai(repo, spk, SessionManager.getInstance())
        }
        val selesai = runBlocking { repo.getAll().single() }
        assertEquals("COMPLETED", selesai.status)
        assertEquals("R-1", selesai.rekananId)
        // Bahan 220.000 dibagi 10 unit (9 jadi, 1 gagal): 9 KAOS masuk stok @ 22.000.
        assertEquals(9.0, stok("KAOS").stok)
        assertEquals(22_000.0, stok("KAOS").hpp!!, 1e-6)
        val jurnal = runBlocking { DatabaseHelper.database.jurnalHeadDao().selectAktif() }.filter { it.referensiId == spk.noSpk }
        assertEquals(mapOf("PRD-START" to 225_000.0, "PRD-COMPLETE" to 220_000.0), jurnal.associate { it.tipe to it.totalDebet })
    }
}
