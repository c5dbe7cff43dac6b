/*
 * Tests production from start to finish. It covers bills of materials and partners (rekanan), and
 * SPK orders made in-house or as TITIP with a partner. It checks material issue and return,
 * receiving in stages with corrections, partner payments and guarantees, cancelling, and closing
 * with journal entries. Every test starts from siapkan, which seeds location TK with stock and HPP
 * for KAIN, BENANG and KAOS and puts the Admin session at TK; bersih clears the tabs and the
 * session location afterwards. UI steps go through tampil, which shows a menu until a document tab
 * is active and then shows that tab instead. Some steps call the production functions directly,
 * and the checks read stock, SPK rows and journal rows from the database.
 */
package snr.keikopos.feature.produksi

import snr.keikopos.kolom
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import snr.keikopos.performClick
import androidx.compose.ui.test.performTextReplacement
import snr.keikopos.runComposeUiTest
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.mutableStateOf
import snr.keikopos.global.ToastLevel
import snr.keikopos.BagianTransaksi
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.BillOfMaterialsEntity
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.db.entities.ProductionResultEntity
import snr.keikopos.db.entities.RekananEntity
import snr.keikopos.feature.master.MasterDataMenu
import snr.keikopos.feature.tabs.DocTabs
import snr.keikopos.feature.transaksi.tunggu
import snr.keikopos.isiKasir
import snr.keikopos.models.BarangModel
import snr.keikopos.models.LokasiModel
import snr.keikopos.models.BeliDetailModel
import snr.keikopos.models.BeliHeadModel
import snr.keikopos.shared.repository.BarangRepository
import snr.keikopos.shared.repository.BeliRepository
import snr.keikopos.shared.repository.BillOfMaterialsRepository
import snr.keikopos.shared.repository.LokasiRepository
import snr.keikopos.shared.repository.ProductionOrderRepository
import snr.keikopos.tenantBaru

@OptIn(ExperimentalTestApi::class)
class ProduksiTest {

    @AfterTest
    fun bersih() {
        DocTabs.reset()
        // siapkan sets the shared session's location to TK, so it is cleared to keep it out of
        // other tests.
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
            // Each Baris is unpacked through its data class components as code, name, opening
            // stock and HPP.
            for ((kode, nama, stok, hpp) in listOf(
                Baris("KAIN", "Kain", 100.0, 10_000.0), Baris("BENANG", "Benang", 50.0, 2_000.0), Baris("KAOS", "Kaos", 0.0, 0.0),
            )) {
                barang.saveBarang(BarangModel("B-$kode", kode, nama, satuan = "PCS", hpp = hpp))
                // The opening stock is set first, then the HPP is written onto the TK stock row.
                // The !! fails the setup if no row exists.
                barang.updateStockAwal(kode, "TK", stok)
                val s = db.stockDao().selectByKodeLokasi(kode, "TK")!!
                db.stockDao().upsert(s.copy(hpp = hpp))
            }
        }
    }

    private data class Baris(val kode: String, val nama: String, val stok: Double, val hpp: Double)

    /**
     * Always reads the TK row and throws if the item has no stock row there.
     */
    private fun stok(kode: String) = runBlocking { DatabaseHelper.database.stockDao().selectByKodeLokasi(kode, "TK")!! }

    /**
     * Finds the field with kolom(label) and replaces its whole text.
     */
    private fun ComposeUiTest.isi(label: String, teks: String) =
        kolom(label).performTextReplacement(teks)

    /** Bagian menu; kartu yang dibuka menggantikannya seperti tab dokumen di jendela utama. */
    private fun ComposeUiTest.tampil(menu: @androidx.compose.runtime.Composable () -> Unit) {
        // Tabs are reset first, so the menu is what shows first.
        DocTabs.reset()
        setContent {
            val tab = DocTabs.openTabs.firstOrNull { it.id == DocTabs.activeTabId }
            // The menu shows while no tab is active. Once a card makes a tab active, that tab's
            // content replaces the menu.
            if (tab == null) menu() else tab.content(tab.key)
        }
    }

    @Test
    fun aBomOfTwoMaterialsAndAPartnerAreMadeFromTheMasterDataCards() = runComposeUiTest {
        siapkan()
        tampil { MasterDataMenu(SessionManager.getInstance()) }
        tunggu("Rekanan")
        DocTabs.reset()
        // After the reset the menu must be visible again before a card is clicked.
        tunggu("Rekanan")
        onAllNodesWithText("BOM").onFirst().performClick()
        tunggu("Master BOM")
        tunggu("KAOS • Kaos")
        onNodeWithText("KAOS • Kaos").performClick()
        tunggu("Tambah bahan")
        // Each KAOS uses 2 KAIN. The row appears once its "Hapus KAIN" button shows.
        isi("Kode bahan", "KAIN"); isi("Qty per unit", "2")
        onNodeWithText("Tambah bahan").performClick()
        tunggu("Hapus KAIN")
        isi("Kode bahan", "BENANG"); isi("Qty per unit", "1")
        onNodeWithText("Tambah bahan").performClick()
        tunggu("Hapus BENANG")
        val bom = runBlocking { BillOfMaterialsRepository(DatabaseHelper.database).getByProduk("KAOS") }
        // Map equality ignores order, so it only matters that each material appears with its
        // quantity per unit.
        assertEquals(mapOf("BENANG" to 1.0, "KAIN" to 2.0), bom.associate { it.kodeBahan to it.qty })

        // The reset brings the menu back, so the Rekanan card can be clicked.
        DocTabs.reset()
        tunggu("Rekanan")
        onAllNodesWithText("Rekanan").onFirst().performClick()
        tunggu("Master Rekanan")
        isi("Nama rekanan", "Penjahit Ani"); isi("Jenis proses", "Jahit")
        onNodeWithText("Simpan").performClick()
        tunggu("Data berhasil disimpan")
        tunggu("Penjahit Ani")
        // Exactly one partner is stored, under the typed name.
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
        tampil { BagianTransaksi() }
        tunggu("Produksi")
        onAllNodesWithText("Produksi").onFirst().performClick()
        tunggu("Buat SPK")
        // Tanpa produk: ditolak, tidak ada SPK.
        onNodeWithText("Buat SPK").performClick()
        // With no product code the SPK is refused, and no row is written.
        tunggu("Kode produk belum diisi")
        val repo = ProductionOrderRepository(DatabaseHelper.database)
        assertEquals(0, runBlocking { repo.getAll().size })

        // The plan is 10 KAOS with a production cost of 5,000.
        isi("Kode produk", "KAOS"); isi("Qty rencana", "10"); isi("Biaya Produksi", "5000")
        onNodeWithText("Buat SPK").performClick()
        tunggu("OPEN")
        // "Mulai" opens a confirmation, and "MULAI" confirms it. The other tests follow the same
        // two-step pattern.
        onNodeWithText("Mulai").performClick()
        onNodeWithText("MULAI").performClick()
        tunggu("IN_PROGRESS")
        // Bahan keluar menurut BOM: 10 × (2 KAIN + 1 BENANG).
        waitUntil(timeoutMillis = 30_000) { stok("BENANG").stok == 40.0 && stok("KAIN").stok == 80.0 }
        assertEquals(80.0, stok("KAIN").stok)
        // Mulai ditutup dengan menyimpan HPP bahan ke SPK; langkah berikut menunggunya agar tidak saling timpa.
        waitUntil(timeoutMillis = 30_000) { runBlocking { repo.getAll().single() }.hppBahan > 0.0 }

        val spk = runBlocking { repo.getAll().single() }
        // The rest of the flow is called directly in order: send to R-1, receive 9 good and 1
        // failed, then close.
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
        // Material HPP is 10 × (2 × 10,000 + 1 × 2,000) = 220,000.
        assertEquals(22_000.0, stok("KAOS").hpp!!, 1e-6)
        val jurnal = runBlocking { DatabaseHelper.database.jurnalHeadDao().selectAktif() }.filter { it.referensiId == spk.noSpk }
        // The start entry is 220,000 of materials plus the 5,000 production cost, which gives
        // 225,000. The complete entry carries the 220,000 of materials.
        assertEquals(mapOf("PRD-START" to 225_000.0, "PRD-COMPLETE" to 220_000.0), jurnal.associate { it.tipe to it.totalDebet })
    }

    /** BOM KAOS = 2 KAIN + 1 BENANG, rekanan Penjahit Ani; layar SPK dibuka dari menu Transaksi. */
    private fun ComposeUiTest.bukaSpkTitip() {
        siapkan()
        runBlocking {
            val bom = BillOfMaterialsRepository(DatabaseHelper.database)
            bom.save(BillOfMaterialsEntity("BOM-1", "KAOS", "KAIN", 2.0))
            bom.save(BillOfMaterialsEntity("BOM-2", "KAOS", "BENANG", 1.0))
            DatabaseHelper.database.rekananDao().upsert(RekananEntity("R-1", "Penjahit Ani"))
        }
        tampil { BagianTransaksi() }
        tunggu("Produksi")
        onAllNodesWithText("Produksi").onFirst().performClick()
        tunggu("Buat SPK")
    }

    /** SPK titip yang sudah dikirim ke R-1 dengan fee rekanan [fee]. */
    private fun spkTitipTerkirim(fee: Double = 90_000.0): ProductionOrderEntity = runBlocking {
        // Builds an SPK that is already IN_PROGRESS as TITIP, sent to R-1 with nota NT-1, and
        // saves it directly without the UI.
        val spk = ProductionOrderEntity(
            "SPK-T1", "SPK-T1", "KAOS", qtyRencana = 10.0, lokasi = "TK", status = "IN_PROGRESS", tipeProduksi = "TITIP",
            rekananId = "R-1", noNota = "NT-1", feeRekanan = fee,
        )
        ProductionOrderRepository(DatabaseHelper.database).save(spk)
        spk
    }

    @Test
    fun aTitipSpkSendsItsMaterialsToThePartnerAndReceivesTheProductWithTheFee() = runComposeUiTest {
        bukaSpkTitip()
        // KAIN juga ada di gudang GD dengan HPP lain; SPK di TK memakai KAIN TK.
        runBlocking { BarangRepository(DatabaseHelper.database).updateStockAwal("KAIN", "GD", 50.0, 12_000.0) }
        isi("Kode produk", "KAOS"); isi("Qty rencana", "10")
        onNodeWithText("Titip ke Partner Produksi").performClick()
        onNodeWithText("Buat SPK").performClick()
        tunggu("TITIP")
        onNodeWithText("Mulai").performClick()
        onNodeWithText("MULAI").performClick()
        tunggu("IN_PROGRESS")
        val repo = ProductionOrderRepository(DatabaseHelper.database)
        // A non-null start date shows that the start was saved.
        waitUntil(timeoutMillis = 30_000) { runBlocking { repo.getAll().single().tanggalMulai } != null }
        // SPK titip: bahan belum keluar saat dimulai, tanpa jurnal mulai.
        assertEquals(100.0, stok("KAIN").stok)

        onNodeWithText("Partner Produksi").performClick()
        onNodeWithText("Penjahit Ani").performClick()
        onNodeWithText("Kirim ke Rekanan").performClick()
        onNodeWithText("KIRIM").performClick()
        tunggu("Roll dikirim ke rekanan")
        // Nota titip dicetak dari dialog yang terbuka setelah kirim (printer = folder berkas).
        val folder = kotlin.io.path.createTempDirectory("nota").toFile()
        isi("Printer (kosong: Printer Struk)", folder.absolutePath)
        onNodeWithText("CETAK").performClick()
        tunggu("dikirim ke printer")
        // Exactly one file must have been printed.
        val nota = folder.listFiles()!!.single().readText()
        assertTrue("Kain" in nota && "Benang" in nota && "NILAI SERAH" in nota, nota)
        // Bahan keluar saat diserahkan: 10 × (2 KAIN + 1 BENANG), nota titip senilai harga serah (HPP).
        assertEquals(80.0, stok("KAIN").stok)
        assertEquals(40.0, stok("BENANG").stok)
        val terkirim = runBlocking { repo.getAll().single() }
        assertEquals("R-1", terkirim.rekananId)
        assertTrue(terkirim.noNota!!.startsWith("NT-"))
        // The nota value uses TK's HPP: 10 × (2 × 10,000 + 1 × 2,000) = 220,000.
        assertEquals(220_000.0, terkirim.nilaiNota, 1e-6)
        // KAIN dibeli lagi (20 @16.000) sebelum SPK ditutup: yang sudah dikirim tetap bernilai harga serahnya.
        runBlocking { BeliRepository(DatabaseHelper.database).saveTransaction(BeliHeadModel(noTrx = "BL-1", lokasi = "TK"), listOf(BeliDetailModel(kodeBarang = "KAIN", qty = 20.0, hpp = 16_000.0, lokasi = "TK"))) }
        // Kirim Ulang (nota diserahkan lagi) juga tidak mengubah harga serah bahan yang sudah dikirim.
        onNodeWithContentDescription("Kirim Ulang", substring = true).performClick()
        onNodeWithText("KIRIM").performClick()
        tunggu("CETAK")
        onNodeWithText("CETAK").performClick()
        waitUntil(timeoutMillis = 10_000) { onAllNodesWithText("CETAK").fetchSemanticsNodes().isEmpty() }
        // Picks the one printed file whose text differs from the first nota. single fails if none
        // or several differ.
        val notaUlang = folder.listFiles()!!.map { it.readText() }.single { it != nota }
        assertTrue("Rp 220.000" in notaUlang, notaUlang)

        // Stage 1 receives 9 good and 1 failed, with a 90,000 service fee.
        isi("Qty jadi", "9"); isi("Qty gagal", "1"); isi("Fee jasa", "90000")
        onNodeWithText("Terima Hasil").performClick()
        onNodeWithText("TERIMA").performClick()
        tunggu("diterima")
        waitUntil(timeoutMillis = 10_000) { runBlocking { repo.getAll().single().feeRekanan } == 90_000.0 }
        val hasil = runBlocking { DatabaseHelper.database.productionResultDao().selectByNoSpk(terkirim.noSpk) }.single()
        assertEquals(listOf(9.0, 1.0, 90_000.0), listOf(hasil.qty, hasil.qtyGagal, hasil.feeRekanan))
        // Tahap 2 (1 pcs, fee 10.000) diterima lalu dibatalkan: tidak masuk stok, fee-nya dibalik.
        isi("Qty jadi", "1"); isi("Qty gagal", "0"); isi("Fee jasa", "10000")
        onNodeWithText("Terima Tahap Berikutnya").performClick()
        onNodeWithText("TERIMA").performClick()
        // Stage 2 adds 1 pcs, so 9 + 1 brings the finished quantity to 10.
        waitUntil(timeoutMillis = 10_000) { runBlocking { repo.getAll().single().qtySelesai } == 10.0 }

        // Koreksi tahap di Riwayat Terima: harga kesepakatan 40.000/pcs (terisi 34.444,44 dari fee) dan fee diketik sendiri.
        onNodeWithText("Riwayat Terima").performClick()
        waitUntil(timeoutMillis = 10_000) { onAllNodes(hasContentDescription("Batalkan penerimaan tahap 2")).fetchSemanticsNodes().isNotEmpty() }
        onNodeWithContentDescription("Batalkan penerimaan tahap 2").performClick()
        onNodeWithText("BATALKAN").performClick()
        // Cancelling stage 2 brings the finished quantity back to 9.
        waitUntil(timeoutMillis = 10_000) { runBlocking { repo.getAll().single().qtySelesai } == 9.0 }
        // Riwayat dimuat ulang di layar (dialog batal tertutup, tahap 1 jadi tahap terakhir) sebelum koreksi.
        waitUntil(timeoutMillis = 10_000) { onAllNodes(hasContentDescription("Batalkan penerimaan tahap 1")).fetchSemanticsNodes().isNotEmpty() }
        onNodeWithContentDescription("Koreksi penerimaan tahap 1").performClick()
        // Matches an editable field holding 90000. onLast picks the last such field as the stage
        // fee.
        val feeTahap = hasSetTextAction() and hasText("90000")
        waitUntil(timeoutMillis = 10_000) { onAllNodes(feeTahap).fetchSemanticsNodes().isNotEmpty() }
        onAllNodes(feeTahap).onLast().performTextReplacement("140000")
        // 34,444.44 matches (220,000 handover value + 90,000 fee) / 9 pcs. Typing 40,000 sets the
        // agreed price.
        kolom("34444,44").performTextReplacement("40000")
        onNodeWithContentDescription("Simpan koreksi tahap 1").performClick()
        tunggu("Koreksi tahap")
        // The SPK's partner fee follows the corrected 140,000.
        waitUntil(timeoutMillis = 10_000) { runBlocking { repo.getAll().single().feeRekanan } == 140_000.0 }

        // Jaminan 100.000 menutup sebagian fee saat SPK ditutup; sisanya ditagih.
        isi("Nominal bayar/jaminan", "100000"); isi("Akun kas/bank", "1111021001")
        onNodeWithText("Jaminan").performClick()
        tunggu("Jaminan Rp")
        onNodeWithContentDescription("Tutup SPK", substring = true).performClick()
        onNodeWithText("TUTUP").performClick()
        // The 140,000 fee minus the 100,000 guarantee leaves 40,000 to collect.
        tunggu("sisa Rp 40.000")
        tunggu("COMPLETED")
        assertEquals(9.0, stok("KAOS").stok)
        // Bahan 22.000/pcs ditambah fee 140.000 atas 9 pcs jadi.
        assertEquals(22_000.0 + 140_000.0 / 9, stok("KAOS").hpp!!, 1e-6)
        val jurnal = runBlocking { DatabaseHelper.database.jurnalHeadDao().selectAktif() }.filter { it.referensiId == terkirim.noSpk }
        assertEquals(100_000.0, jurnal.single { it.tipe == "PRD-JAMINAN-SELESAI" }.totalDebet)
        // Utang jasa rekanan dari jurnal fee: 90.000 saat terima + 50.000 dari koreksi (tahap 2 batal: +10.000 − 10.000).
        val fee = runBlocking { jurnal.filter { it.tipe == "PRD-TITIP-FEE" }.flatMap { DatabaseHelper.database.jurnalDetailDao().selectByHeadId(it.id) } }
        // 90,000 is booked when received and 50,000 through the correction, which nets to 140,000.
        assertEquals(140_000.0, fee.filter { it.kodeAkun == "2111011001" }.sumOf { it.kredit - it.debet }, 1e-6)
        assertTrue(jurnal.any { it.tipe == "PRD-COMPLETE" })
        // Bahan yang dikirim masuk WIP (220.000) dan keluar lagi saat ditutup.
        val wip = runBlocking { jurnal.flatMap { DatabaseHelper.database.jurnalDetailDao().selectByHeadId(it.id) } }.filter { it.kodeAkun == "1111031006" }
        assertEquals(220_000.0, wip.sumOf { it.debet })
        assertEquals(0.0, wip.sumOf { it.debet - it.kredit }, 1e-6)
    }

    @Test
    fun aCorrectedStageShowsAtOnceAndKeepsItsPlace() = runComposeUiTest {
        bukaSpkTitip()
        runBlocking {
            ProductionOrderRepository(DatabaseHelper.database).save(ProductionOrderEntity(
                "SPK-T1", "SPK-T1", "KAOS", qtyRencana = 10.0, lokasi = "TK", status = "IN_PROGRESS", tipeProduksi = "TITIP",
                rekananId = "R-1", noNota = "NT-1", tgl = "2026-01-05", qtySelesai = 10.0,
            ))
            for ((id, jam) in listOf("H1" to "09:00:00", "H2" to "15:00:00")) DatabaseHelper.database.productionResultDao()
                .upsert(ProductionResultEntity(id, "SPK-T1", "KAOS", 5.0, hargaKesepakatan = 30_000.0, tanggal = "2026-01-05 $jam"))
        }
        DocTabs.reset()
        tunggu("Produksi")
        onAllNodesWithText("Produksi").onFirst().performClick()
        tunggu("Riwayat Terima")
        onNodeWithText("Riwayat Terima").performClick()
        onNodeWithContentDescription("Koreksi penerimaan tahap 2").performClick()
        // The field showing 30000 is stage 2's agreed price.
        kolom("30000").performTextReplacement("35000")
        onNodeWithContentDescription("Simpan koreksi tahap 2").performClick()
        // The new price shows for stage 2 as soon as the correction is saved.
        tunggu("@Rp 35.000")
        // Fee mengikuti harga yang diketik (5 × 35.000, tanpa nilai serah) dan HPP/pcs tahap 2 ikut fee itu.
        tunggu("HPP/pcs Rp 35.000")
        // Tahap 2 tetap di tempatnya: tanggalnya masih berjam.
        assertEquals(listOf("@Rp 30.000", "@Rp 35.000"), onAllNodes(hasText("@Rp", substring = true)).fetchSemanticsNodes().map { it.config[androidx.compose.ui.semantics.SemanticsProperties.Text].joinToString() })
    }

    @Test
    fun aPartnerPaymentBeforeAnyFeeIsADownPaymentAndLaterOnesLowerWhatIsOwed() = runComposeUiTest {
        bukaSpkTitip()
        // The fee is 0, so the first partner payment counts as a down payment (DP).
        val spk = spkTitipTerkirim(fee = 0.0)
        DocTabs.reset()
        tunggu("Produksi")
        onAllNodesWithText("Produksi").onFirst().performClick()
        tunggu("SPK-T1")
        isi("Nominal bayar/jaminan", "20000"); isi("Akun kas/bank", "1111021001")
        onNodeWithContentDescription("Bayar Rekanan", substring = true).performClick()
        onNodeWithText("BAYAR").performClick()
        tunggu("dicatat")
        // The fee of 90,000 is booked on receipt, so later payments lower what is owed.
        runBlocking { terimaHasilSpk(spk, 9.0, 1.0, 90_000.0) }
        isi("Nominal bayar/jaminan", "50000")
        onNodeWithContentDescription("Bayar Rekanan", substring = true).performClick()
        onNodeWithText("BAYAR").performClick()
        tunggu("Rp 50.000 ke")
        val bayar = runBlocking { DatabaseHelper.database.productionPaymentDao().selectByNoSpk("SPK-T1") }
        // A DP of 20,000 and an installment (CICILAN) of 50,000 give 70,000 paid.
        assertEquals(listOf("DP" to 20_000.0, "CICILAN" to 50_000.0), bayar.map { it.jenis to it.jumlah })
        assertEquals("1111021001", bayar.first().kodeAkun)
        assertEquals(70_000.0, runBlocking { ProductionOrderRepository(DatabaseHelper.database).getByNoSpk("SPK-T1")!!.jasaDibayar })

        // DP diubah menjadi 30.000, cicilan dibatalkan: jasa dibayar ikut dihitung ulang.
        isi("Nominal bayar/jaminan", "30000")
        onNodeWithContentDescription("Bayar Rekanan", substring = true).performClick()
        // The DP row is edited to the 30,000 now in the amount field.
        onNodeWithText("Ubah Rp 20.000").performClick()
        onNodeWithText("SIMPAN").performClick()
        tunggu("Pembayaran diubah")
        onNodeWithText("Hapus Rp 50.000").performClick()
        // Once the 50,000 installment is deleted, the amount paid is recomputed to the 30,000 DP
        // alone.
        waitUntil(timeoutMillis = 10_000) { runBlocking { ProductionOrderRepository(DatabaseHelper.database).getByNoSpk("SPK-T1")!!.jasaDibayar } == 30_000.0 }
        // Deleted payments stay as rows marked isDeleted, so only rows with 0 count.
        val berlaku = runBlocking { DatabaseHelper.database.productionPaymentDao().selectByNoSpk("SPK-T1") }.filter { it.isDeleted == 0 }
        assertEquals(listOf("DP" to 30_000.0), berlaku.map { it.jenis to it.jumlah })
    }

    @Test
    fun aCancelledSpkGivesItsMaterialsBack() = runComposeUiTest {
        bukaSpkTitip()
        isi("Kode produk", "KAOS"); isi("Qty rencana", "10")
        onNodeWithText("Buat SPK").performClick()
        tunggu("OPEN")
        onNodeWithText("Mulai").performClick()
        onNodeWithText("MULAI").performClick()
        val repo = ProductionOrderRepository(DatabaseHelper.database)
        // Like "Mulai" above, this waits until the material HPP is stored before acting further.
        waitUntil(timeoutMillis = 30_000) { runBlocking { repo.getAll().single() }.hppBahan > 0.0 }
        assertEquals(80.0, stok("KAIN").stok)
        onNodeWithText("Batal").performClick()
        onNodeWithText("BATALKAN").performClick()
        tunggu("dibatalkan")
        assertEquals("CANCELLED", runBlocking { repo.getAll().single() }.status)
        // Cancelling returns the 20 KAIN and 10 BENANG, restoring 100 and 50.
        assertEquals(listOf(100.0, 50.0), listOf(stok("KAIN").stok, stok("BENANG").stok))
    }

    @Test
    fun aMaterialAddedToARunningSpkLeavesStockAndComesBackWhenDeleted() = runComposeUiTest {
        bukaSpkTitip()
        isi("Kode produk", "KAOS"); isi("Qty rencana", "10")
        onNodeWithText("Buat SPK").performClick()
        tunggu("OPEN")
        onNodeWithText("Mulai").performClick()
        onNodeWithText("MULAI").performClick()
        val repo = ProductionOrderRepository(DatabaseHelper.database)
        waitUntil(timeoutMillis = 30_000) { runBlocking { repo.getAll().single() }.hppBahan > 0.0 }
        val spk = runBlocking { repo.getAll().single() }
        // Starting took 10 × 1 BENANG, so 50 becomes 40.
        assertEquals(40.0, stok("BENANG").stok)
        onNodeWithText("Bahan").performClick()
        tunggu("Tambah ke ${spk.noSpk}")
        isi("Kode bahan", "BENANG"); isi("Qty bahan", "5")
        onNodeWithText("Tambah ke ${spk.noSpk}").performClick()
        tunggu("ditambahkan ke ${spk.noSpk}")
        // The extra 5 BENANG leave stock: 40 − 5 = 35.
        assertEquals(35.0, stok("BENANG").stok)
        // Baris BENANG kedua (yang baru) dihapus: 5 kembali ke stok, baris ditandai terhapus.
        onAllNodesWithText("Hapus BENANG").onLast().performClick()
        waitUntil(timeoutMillis = 10_000) { stok("BENANG").stok == 40.0 }
        // The rows left are the BOM quantities for 10 units: 10 BENANG and 20 KAIN.
        assertEquals(mapOf("BENANG" to 10.0, "KAIN" to 20.0), runBlocking { DatabaseHelper.database.productionMaterialUseDao().selectByNoSpk(spk.noSpk) }.associate { it.kodeBahan to it.qty })
    }

    @Test
    fun aGuaranteeFromThePartnerIsRecordedWithItsJournal() = runComposeUiTest {
        bukaSpkTitip()
        // The SPK is sent with the default fee of 90,000.
        spkTitipTerkirim()
        DocTabs.reset()
        tunggu("Produksi")
        onAllNodesWithText("Produksi").onFirst().performClick()
        tunggu("SPK-T1")
        isi("Nominal bayar/jaminan", "100000"); isi("Akun kas/bank", "1111021001")
        onNodeWithText("Jaminan").performClick()
        tunggu("Jaminan Rp")
        // Exactly one guarantee row is stored, with its amount and account.
        val jaminan = runBlocking { DatabaseHelper.database.productionJaminanDao().selectByNoSpk("SPK-T1") }.single()
        assertEquals(100_000.0, jaminan.jumlah)
        assertEquals("1111021001", jaminan.kodeAkunKas)
        val db = DatabaseHelper.database
        val head = runBlocking { db.jurnalHeadDao().selectAktif() }.single { it.referensiId == "SPK-T1" }
        assertEquals("PRD-JAMINAN" to 100_000.0, head.tipe to head.totalDebet)
        val detail = runBlocking { db.jurnalDetailDao().selectByHeadId(head.id) }
        // The entry debits 1111021001 and credits 2111011009 for 100,000 each, in urutan order.
        assertEquals(
            listOf(Triple("1111021001", 100_000.0, 0.0), Triple("2111011009", 0.0, 100_000.0)),
            detail.sortedBy { it.urutan }.map { Triple(it.kodeAkun, it.debet, it.kredit) },
        )
    }

    @Test
    fun aTitipSpkClosedAgainAfterPayingBooksItsFinalFeeOnlyOnce() = runBlocking {
        siapkan()
        val db = DatabaseHelper.database
        val repo = ProductionOrderRepository(db)
        // 9 pcs @ 40.000 atas nilai serah 220.000: fee final 140.000, fee tahap terbukukan 90.000.
        repo.save(ProductionOrderEntity(
            "SPK-T1", "SPK-T1", "KAOS", qtyRencana = 10.0, lokasi = "TK", status = "COMPLETED", tipeProduksi = "TITIP",
            rekananId = "R-1", nilaiNota = 220_000.0, feeRekanan = 90_000.0,
        ))
        db.productionResultDao().upsert(ProductionResultEntity(
            "H-1", "SPK-T1", "KAOS", 9.0, feeRekanan = 90_000.0, hargaKesepakatan = 40_000.0, nilaiSerah = 220_000.0, hppKain = 220_000.0,
        ))
        // Ditutup, lalu (sesudah membayar sisa) ditutup lagi seperti pesan tutup memintanya.
        repeat(2) {
            // Each close is limited to 2 s. A call still suspended then is cancelled and the loop
            // goes on.
            withTimeoutOrNull(2_000) {
                runTutupSpk(repo.getByNoSpk("SPK-T1")!!, SessionManager.getInstance(), 0.0, 0.0, repo, {}, SnackbarHostState(),
                    mutableStateOf(true), mutableStateOf(null), mutableStateOf(ToastLevel.Info))
            }
        }
        val fee = db.jurnalHeadDao().selectAktif().filter { it.referensiId == "SPK-T1" && it.tipe == "PRD-TITIP-FEE" }
            .flatMap { db.jurnalDetailDao().selectByHeadId(it.id) }
        // The final fee of 140,000 minus the 90,000 already booked leaves 50,000. It must be
        // booked only once over the two closes.
        assertEquals(50_000.0, fee.filter { it.kodeAkun == "2111011001" }.sumOf { it.kredit - it.debet }, 1e-6)
        // After closing, the SPK's fee holds the final 140,000.
        assertEquals(140_000.0, repo.getByNoSpk("SPK-T1")!!.feeRekanan)
    }
}
