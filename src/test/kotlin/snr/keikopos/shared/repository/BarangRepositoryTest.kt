/*
 * Tests BarangRepository on a new tenant database. The cases are reviving a deleted product by its
 * code, refusing a code already used as another product's variant barcode, and changing the
 * opening stock without losing stock movements. Each test calls tenantBaru() before building the
 * repository on DatabaseHelper.database. The assertions read that same database directly through
 * its DAOs, so they check stored rows rather than only the repository's return values.
 */
package snr.keikopos.shared.repository

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull
import kotlinx.coroutines.runBlocking
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.feature.master.controller.BarangController
import snr.keikopos.tenantBaru

class BarangRepositoryTest {

    private fun repo(): BarangRepository {
        tenantBaru()
        return BarangRepository(DatabaseHelper.database)
    }

    /**
     * A blank id becomes "ID-" plus the code, so barang("A01") gets id ID-A01. An explicit id such
     * as "ID-BARU" is kept instead.
     */
    private fun barang(kode: String, id: String = "") = BarangController.barangBaru().copy(id = id.ifBlank { "ID-$kode" }, kode = kode, nama = "Barang $kode")

    @Test
    fun aDeletedProductsCodeRevivesThatRowWithItsStock() = runBlocking {
        val repo = repo()
        val lama = repo.saveBarang(barang("A01"))
        repo.updateStockAwal("A01", "TK", 4.0)
        repo.deleteBarang(lama.id)
        // A new product typed with the same code takes the tombstone's row, not a second one.
        val baru = repo.saveBarang(barang("A01", id = "ID-BARU"))
        // The save asked for id ID-BARU, yet it returns the old row's id ID-A01.
        assertEquals(lama.id, baru.id)
        // The opening stock of 4.0 at TK, entered before the delete, is still attached to the
        // revived row.
        assertEquals(listOf(StockPerLokasi("TK", 4.0)), repo.getStockPerLokasi("A01"))
        // Only one product row exists, so reviving did not insert a second row.
        assertEquals(1, DatabaseHelper.database.barangDao().selectAllList().size)
    }

    @Test
    fun aCodeUsedAsAnotherProductsVariantBarcodeIsRefusedWithoutAHolder() = runBlocking {
        val repo = repo()
        repo.saveBarang(barang("KAOS"))
        DatabaseHelper.database.barangVarianDao().upsert(BarangVarianEntity("V1", "KAOS", nilai1 = "M", barcode = "899001"))
        val e = assertFailsWith<KodeSudahDipakaiException> { repo.saveBarang(barang("899001")) }
        // The holder is null because the clashing code is variant V1's barcode, not the code of a
        // product row.
        assertNull(e.idPemegang)
        // The refused save leaves no product stored under that code.
        assertNull(repo.getBarangByKode("899001"))
    }

    @Test
    fun changingTheOpeningStockKeepsTheMovementsAlreadyMade() = runBlocking {
        val repo = repo()
        repo.updateStockAwal("B01", "TK", 10.0)
        val dao = DatabaseHelper.database.stockDao()
        // A sale of 3 moved the running stock after the opening stock was entered.
        dao.upsert(dao.selectByKodeLokasi("B01", "TK")!!.let { it.copy(stok = it.stok - 3) })
        repo.updateStockAwal("B01", "TK", 12.0)
        val baris = dao.selectByKodeLokasi("B01", "TK")!!
        assertEquals(12.0, baris.awal)
        // Opening stock 10 gives stock 10, and the sale takes it to 7. Raising the opening stock
        // to 12 moves the running stock by the difference of +2, giving 9, instead of resetting it
        // to 12.
        assertEquals(9.0, baris.stok)
    }
}
