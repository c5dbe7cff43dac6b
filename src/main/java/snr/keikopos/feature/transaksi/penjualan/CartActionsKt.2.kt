package snr.keikopos.feature.transaksi.penjualan

import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.statement.bodyAsText
import io.ktor.http.encodeURLPath
import io.ktor.http.isSuccess
import kotlinx.coroutines.launch
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.models.JualDetailModel
import snr.keikopos.models.v_BarangModel
import snr.keikopos.services.BaseUrl
import snr.keikopos.shared.hpp.MetodeHppAktif
import snr.keikopos.shared.hpp.hppTerpakai
import snr.keikopos.shared.repository.tulisLangsungKeServer
import snr.keikopos.util.DateTimeUtils

/**
 * Klik item katalog: langsung ditambahkan bila tidak perlu pilihan satuan/harga,
 * selain itu item ditambahkan ke keranjang lalu modal edit dibuka.
 */
fun PenjualanViewModel.onCatalogItemClick(barang: v_BarangModel) {
    val isMultiSatuan = state.availableSatuan.isNotEmpty()
    val shouldShowModal = (isMultiSatuan && !state.autoSatuan) ||
                           state.flexiblePrice ||
                           state.manualPrice
    if (!shouldShowModal) {
        onBarangSelectedFromModal(barang)
        return
    }
    scope.launch {
        val metode = MetodeHppAktif.sekarang()
        // Without tier prices the item is still added at the best price from an empty list.
        val multiPrices = try {
            barangRepository.getMultiPriceByBarang(barang.kode)
        } catch (e: Exception) { emptyList() }
        val harga = this@onCatalogItemClick.getBestPriceForCustomer(barang, multiPrices)
        val nowLocal = DateTimeUtils.getCurrentDateTimeString()
        // Rounded to 2 decimals, e.g. 12345.678 → 12345.68; quantity is 1, so subtotal equals
        // price.
        val subTotal = kotlin.math.round(harga * 100.0) / 100.0
        // Lokasi untuk snapshot HPP: lokasi transaksi (selectedLokasi), fallback ke lokasi barang, fallback "TK".
        val lokasiHpp = state.selectedLokasi.ifBlank {  barang.lokasi ?: "TK" }
        // A failed stock lookup counts as no rows, so the item is still added.
        val stokRows = try { DatabaseHelper.sumberDataStok.stockKode(barang.kode) } catch (e: Exception) { emptyList() }
        // Prefer the stock row at the HPP location, else the first row; with no rows, the stock
        // HPP values passed on are null.
        val stok = stokRows.firstOrNull { it.lokasi == lokasiHpp } ?: stokRows.firstOrNull()
        val hppBarang = hppTerpakai(metode, barang.hpp, stok?.hpp, stok?.lastHpp)
        val subHpp = kotlin.math.round(hppBarang * 100.0) / 100.0
        // Line id is noTrx plus the 1-based position, e.g. "T01-3" when two items are already in
        // the cart.
        val newItem = JualDetailModel(
            "${state.noTrx}-${state.cartItems.size + 1}",
            state.noTrx,
            nowLocal,
            state.cartItems.size + 1,
            barang.jenis,
            barang.kode,
            barang.nama ?: barang.kode,
            hppBarang,
            harga,
            0.0,
            1.0,
            barang.satuan,
            subHpp,
            subTotal,
            0.0,
            barang.bkp,
            barang.pointEnabled ?: 1,
            barang.satuan,
            1.0,
            state.selectedLokasi.ifBlank { barang.lokasi ?: "TK" },
            null,
            null
        )
        val baru = (state.cartItems + newItem).toMutableList()
        state = state.copy(cartItems = baru, currentMultiPrices = multiPrices, selectedBarang = barang)
        this@onCatalogItemClick.cacheTierHarga(barang.kode, multiPrices)
        this@onCatalogItemClick.applyHargaTier()
        // lastIndex is the item just appended; opened after tier prices are applied.
        openEditItem(baru.lastIndex)
    }
}

/**
 * Stok buku dari server. Hanya di mode server (lewat tulisLangsungKeServer()), selain itu null.
 * Respons berupa teks → toDoubleOrNull(); gagal/respons tidak sukses → null.
 */
private suspend fun stokBukuDariServer(kode: String): Double? {
    if (kode.isBlank()) return null
    if (!tulisLangsungKeServer()) return null
    return try {
        // No email → null without any request.
        val email = SessionManager.getInstance().muEmail ?: return null
        val jawaban = RepositoryHelper.defaultHttpClient.get(
            "${BaseUrl.ROOT_URL}/$email/api/Stock/Buku/${kode.encodeURLPath()}"
        ) {
            val token = SessionManager.getInstance().jwtToken
            if (!token.isNullOrBlank()) {
                header("Authorization", "Bearer $token")
            }
        }
        if (!jawaban.status.isSuccess()) {
            null
        } else {
            // A non-numeric body → null, same as an unsuccessful status.
            jawaban.bodyAsText().toDoubleOrNull()
        }
    } catch (e: Exception) {
        null
    }
}
