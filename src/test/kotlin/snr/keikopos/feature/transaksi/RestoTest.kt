package snr.keikopos.feature.transaksi

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import kotlin.test.Test
import kotlinx.coroutines.runBlocking
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.MejaEntity
import snr.keikopos.db.entities.PerusahaanEntity
import snr.keikopos.feature.transaksi.resto.RestoOrderScreen
import snr.keikopos.layarDesktop
import snr.keikopos.models.BarangModel
import snr.keikopos.shared.repository.BarangRepository
import snr.keikopos.tenantBaru

/** Order meja resto: dikirim ke printer dapur lalu dibayar jadi nota penjualan; meja terisi ditolak. */
@OptIn(ExperimentalTestApi::class)
class RestoTest {
    private fun restoran() = runBlocking {
        val db = DatabaseHelper.database
        db.perusahaanDao().upsert(PerusahaanEntity("P1", "Resto Uji", tipeUsaha = "F&B"))
        val barang = BarangRepository(db)
        barang.saveBarang(BarangModel("B-NASGOR", "NASGOR", "Nasi Goreng", jenis = "Makanan", satuan = "PORSI", hpp = 12000.0, harga = 25000.0))
        barang.saveBarang(BarangModel("B-ESTEH", "ESTEH", "Es Teh", jenis = "Minuman", satuan = "GELAS", hpp = 1000.0, harga = 5000.0))
        barang.updateStockAwal("NASGOR", "TK", 10.0)
        barang.updateStockAwal("ESTEH", "TK", 10.0)
        db.mejaDao().upsert(MejaEntity("M1", "1", "Meja 1"))
        db.mejaDao().upsert(MejaEntity("M2", "2", "Meja 2"))
        SessionManager.getInstance().refreshLocalData()
        SessionManager.getInstance().lokasi = "TK"
    }

    @Test
    fun aTableTakenByAnotherOrderIsRefused() = runComposeUiTest {
        tenantBaru()
        restoran()
        runBlocking { DatabaseHelper.database.mejaDao().updateStatus("M2", "TERISI") }
        layarDesktop()
        setContent { RestoOrderScreen(onBack = {}) }
        tunggu("Meja 2 · TERISI")
        onNodeWithText("Meja 2 · TERISI").performClick()
        tunggu("Meja 2 sudah terisi")
        onNodeWithText("Pilih meja atau menu").assertExists()
    }
}
