/*
 * Checks stock transfers between the TK and GD locations seeded by isiStokAwal, once through
 * TransferStockScreen and once through TransferStockRepository. The screen test picks locations,
 * loads items by code, adds lines and saves, dismissing the dialogs raised by a same-location pick
 * and by an over-stock line. The repository test covers the same refusals, then delete, undelete,
 * a full recalculation and re-saving an existing document. Stock is read with stokDi after each
 * step.
 */
package snr.keikopos.feature.transaksi

import snr.keikopos.kolom
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import snr.keikopos.performClick
import androidx.compose.ui.test.performTextReplacement
import snr.keikopos.runComposeUiTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlinx.coroutines.runBlocking
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.dao.recalculateStockForBarang
import snr.keikopos.feature.transaksi.transfer_stock.TransferStockScreen
import snr.keikopos.models.TransferStockDetailModel
import snr.keikopos.models.TransferStockHeadModel
import snr.keikopos.pastikanKoin
import snr.keikopos.shared.repository.TransferStockRepository
import snr.keikopos.tenantBaru

@OptIn(ExperimentalTestApi::class)
class TransferStockTest {

    @Test
    fun aTransferOfTwoProductsMovesTheirStockToTheOtherLocation() = runComposeUiTest {
        tenantBaru()
        isiStokAwal()
        pastikanKoin()
        setContent { TransferStockScreen(onBack = {}) }
        tunggu("Pilih Lokasi Asal")
        onNodeWithText("Pilih Lokasi Asal").performClick()
        onNodeWithText("TK — Toko").performClick()
        onNodeWithText("Pilih Lokasi Tujuan").performClick()
        // Choosing TK as the destination as well raises the same-location dialog. OK closes it,
        // and GD is then picked.
        onNodeWithText("TK — Toko").performClick()
        tunggu("Lokasi asal dan tujuan tidak boleh sama")
        onNodeWithText("OK").performClick()
        onNodeWithText("Pilih Lokasi Tujuan").performClick()
        onNodeWithText("GD — Gudang").performClick()
        // Lines KOPI 4, GULA 25 and GULA 5. The 25 is refused because only 20 is on hand, so the
        // result is KOPI TK 10−4=6 with GD 4, and GULA TK 20−5=15 with GD 5.
        for ((kode, qty) in listOf("KOPI" to "4", "GULA" to "25", "GULA" to "5")) {
            kolom("Kode Barang").performTextReplacement(kode)
            onNodeWithContentDescription("Muat Barang").performClick()
            // The shown "Stok TK" confirms that the item loaded before the quantity is typed.
            tunggu("Stok TK")
            kolom("Qty").performTextReplacement(qty)
            onNodeWithText("TAMBAH").performClick()
            if (qty == "25") {
                tunggu("Stok GULA di TK tidak cukup (tersedia 20, ditransfer 25)")
                onNodeWithText("OK").performClick()
            }
        }
        onNodeWithText("SIMPAN").performClick()
        tunggu("tersimpan")
        assertEquals(mapOf("GD" to 4.0, "TK" to 6.0), stokDi("KOPI"))
        assertEquals(mapOf("GD" to 5.0, "TK" to 15.0), stokDi("GULA"))
        // The saved transfer then appears with its route from TK to GD.
        tunggu("TK → GD")
    }

    /**
     * Uses the same string as both id and transaction number, with a fixed timestamp.
     */
    private fun head(no: String, asal: String, tujuan: String) = TransferStockHeadModel(no, no, "2024-05-01 10:00:00", asal, tujuan)
    /**
     * Builds one detail line numbered 1. konversi scales qty into base units, so 2 with konversi 6
     * counts as 12.
     */
    private fun baris(no: String, kode: String, qty: Double, konversi: Double = 1.0) =
        TransferStockDetailModel("$no-1", no, 1, kode, qty = qty, konversi = konversi)

    @Test
    fun theRulesRefuseSameLocationAndMoreThanOnHandAndDeleteRestoreMovesTheStockBack() = runBlocking {
        tenantBaru()
        isiStokAwal()
        val repo = TransferStockRepository(DatabaseHelper.database)
        val sama = assertFailsWith<IllegalArgumentException> { repo.saveTransfer(head("T1", "TK", "TK"), listOf(baris("T1", "KOPI", 1.0))) }
        assertEquals("Lokasi asal dan tujuan tidak boleh sama", sama.message)
        // 2 dus × 6 = 12 pcs melebihi 10 di TK.
        val lebih = assertFailsWith<IllegalArgumentException> { repo.saveTransfer(head("T2", "TK", "GD"), listOf(baris("T2", "KOPI", 2.0, 6.0))) }
        assertEquals("Stok KOPI di TK tidak cukup (tersedia 10, ditransfer 12)", lebih.message)
        // Both refused saves leave stock untouched. GD has no row yet, so it is missing from the
        // map.
        assertEquals(mapOf("TK" to 10.0), stokDi("KOPI"))

        repo.saveTransfer(head("T3", "TK", "GD"), listOf(baris("T3", "KOPI", 8.0)))
        repo.delete("T3")
        // Delete moves the 8 back, so TK returns to 10 and the GD row stays at 0.
        assertEquals(mapOf("GD" to 0.0, "TK" to 10.0), stokDi("KOPI"))
        // Deleted documents are still listed when terhapus is true.
        assertEquals(listOf("T3"), repo.getHistory("2024-01-01", "2024-12-31", terhapus = true).map { it.noTrx })
        repo.undelete("T3")
        // Undelete applies the 8 again.
        assertEquals(mapOf("GD" to 8.0, "TK" to 2.0), stokDi("KOPI"))
        // Hitung ulang stok dari master barang ikut menghitung transfer yang berlaku.
        recalculateStockForBarang("KOPI", DatabaseHelper.database)
        assertEquals(mapOf("GD" to 8.0, "TK" to 2.0), stokDi("KOPI"))
        // Mengubah dokumen membalik isi lamanya dulu: 9 boleh karena 8 lama kembali ke TK.
        repo.saveTransfer(head("T3", "TK", "GD"), listOf(baris("T3", "KOPI", 9.0)))
        assertEquals(mapOf("GD" to 9.0, "TK" to 1.0), stokDi("KOPI"))
    }
}
