/*
 * Shared fixtures for the stock tests in this package. isiStokAwal seeds two locations, a supplier
 * and two items with opening stock through the repositories, and stokDi reads stock back per
 * location. The two ComposeUiTest extensions wait for text and type into a labelled field. The
 * tests call tenantBaru() before these helpers, since both use DatabaseHelper.database.
 */
package snr.keikopos.feature.transaksi

import snr.keikopos.kolom
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import kotlinx.coroutines.runBlocking
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.models.BarangModel
import snr.keikopos.models.LokasiModel
import snr.keikopos.shared.repository.BarangRepository
import snr.keikopos.shared.repository.LokasiRepository

/** Lokasi TK dan GD, barang KOPI dan GULA (supplier SUP1) dengan stok awal 10 dan 20 di TK. */
internal fun isiStokAwal() = runBlocking {
    val db = DatabaseHelper.database
    LokasiRepository(db).saveLokasi(LokasiModel("", "TK", "Toko"))
    LokasiRepository(db).saveLokasi(LokasiModel("", "GD", "Gudang"))
    db.supplierDao().upsert(snr.keikopos.db.entities.SupplierEntity("S-1", "SUP1", "Pemasok Satu"))
    val barang = BarangRepository(db)
    barang.saveBarang(BarangModel("B-KOPI", "KOPI", "Kopi Bubuk", satuan = "PCS", hpp = 1000.0, harga = 1500.0, supplier = "SUP1"))
    barang.saveBarang(BarangModel("B-GULA", "GULA", "Gula Pasir", satuan = "KG", hpp = 500.0, harga = 700.0, supplier = "SUP1"))
    // Opening stock is set by item kode and location kode.
    barang.updateStockAwal("KOPI", "TK", 10.0)
    barang.updateStockAwal("GULA", "TK", 20.0)
}

/** Stok barang [kode] per lokasi, seperti yang ditampilkan master barang. */
internal fun stokDi(kode: String): Map<String, Double> = runBlocking {
    // Each location becomes one map key. A location without a stock row is absent rather than 0.
    BarangRepository(DatabaseHelper.database).getStockPerLokasi(kode).associate { it.lokasi to it.stok }
}

/** Tunggu [teks] tampil. */
@OptIn(ExperimentalTestApi::class)
internal fun ComposeUiTest.tunggu(teks: String, ms: Long = 30_000) = try {
    // Thirty seconds by default, longer than the 10 s waits in ServisTest.
    waitUntil(timeoutMillis = ms) { onAllNodes(hasText(teks, substring = true)).fetchSemanticsNodes().isNotEmpty() }
} catch (e: Throwable) {
    // Prints every root, so dialogs and popups, which sit in their own roots, appear in the
    // failure log.
    val akar = onAllNodes(androidx.compose.ui.test.isRoot())
    akar.fetchSemanticsNodes().indices.forEach { println(akar[it].printToString()) }
    throw e
}

@OptIn(ExperimentalTestApi::class)
internal fun ComposeUiTest.isi(label: String, teks: String) =
    kolom(label).performTextInput(teks)
