package snr.keikopos.feature.transaksi.penjualan

import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.ResepDetailEntity
import snr.keikopos.models.JualDetailModel
import snr.keikopos.models.v_BarangModel
import snr.keikopos.shared.hpp.MetodeHppAktif
import snr.keikopos.shared.hpp.hppTerpakai
import snr.keikopos.util.DateTimeUtils

suspend fun PenjualanViewModel.addMultipleBarangsWithBatch(items: Map<String, Triple<v_BarangModel, Double, ResepDetailEntity?>>) {
    // Read once, so every item in this batch uses the same HPP method.
    val metodeHpp = MetodeHppAktif.sekarang()
    for ((_, triple) in items) {
        val barang = triple.first
        val qty = triple.second
        val selectedCheckBatch = triple.third

        // Fetch multi prices for best price calculation
        val multiPrices = try {
            barangRepository.getMultiPriceByBarang(barang.kode)
        } catch (e: Exception) {
            // If the price lookup fails, the item is still added with an empty tier list.
            emptyList()
        }

        // Cache harga tier per kode.
        cacheTierHarga(barang.kode, multiPrices)

        // Apply best price logic
        val finalHarga = getBestPriceForCustomer(barang, multiPrices)
        // Zero, negative or fractional quantities below 1 are added as 1.
        val qtyVal = qty.coerceAtLeast(1.0)
        // Sub-totals are rounded to two decimals, so 3 × 3333.333 = 9999.999 becomes 10000.0.
        val finalSubTotal = finalHarga * qtyVal
        // Lokasi: pilihan umum, kalau kosong pakai lokasi barang (default "TK").
        val lokasiCart = state.selectedLokasi.ifBlank { barang.lokasi ?: "TK" }

        // Ambil HPP sesuai metode HPP aktif.
        val stoks = try { DatabaseHelper.sumberDataStok.stockKode(barang.kode) } catch (e: Exception) { emptyList() }
        // Use the stock row for the cart location, else the first row. With no rows, hppTerpakai
        // gets null stock HPP.
        val stok = stoks.find { it.lokasi == lokasiCart } ?: stoks.firstOrNull()
        val hppFinal = hppTerpakai(metodeHpp, barang.hpp, stok?.hpp, stok?.lastHpp)
        val hppSub = hppFinal * qtyVal

        val now = DateTimeUtils.getCurrentDateTimeString()
        val newCart = state.cartItems.toMutableList()
        // Baris kandidat dengan batch terpilih
        val newItem = JualDetailModel(
            noTransaksi = state.noTrx + "-" + (state.cartItems.size + 1),
            noTrx = state.noTrx,
            tgl = now,
            itemInc = state.cartItems.size + 1,
            jenis = barang.jenis,
            kodeBarang = barang.kode,
            namaBarang = barang.nama ?: barang.kode,
            hpp = hppFinal,
            harga = finalHarga,
            diskon = 0.0,
            qty = qtyVal,
            satuan = barang.satuan,
            subHpp = kotlin.math.round(hppSub * 100.0) / 100.0,
            subTotal = kotlin.math.round(finalSubTotal * 100.0) / 100.0,
            discRp = 0.0,
            bkp = barang.bkp,
            pointEnabled = barang.pointEnabled ?: 1,
            satuanDasar = barang.satuan,
            konversi = 1.0,
            lokasi = lokasiCart,
            noBatch = selectedCheckBatch?.noBatch,
            tglExpired = selectedCheckBatch?.tglExpired
        )

        // Gabung dengan baris yang boleh digabung.
        val existingIndex = newCart.indexOfFirst {
            barisCartBolehDigabung(it, newItem, hargaSebelumTier = hargaSebelumTierBaris(it))
        }
        if (existingIndex >= 0) {
            val existing = newCart[existingIndex]
            // A null quantity on the existing row counts as 0. The merged row keeps its own
            // pointEnabled, defaulting to 1.
            val newQty = (existing.qty ?: 0.0) + qtyVal
            newCart[existingIndex] = recalculate(existing, newQty).copy(pointEnabled = existing.pointEnabled ?: 1)
        } else {
            newCart.add(newItem)
        }

        // Commit after each item: the next pass rebuilds newCart from state.cartItems and numbers
        // rows from its size, so skipping this would drop earlier items and repeat noTransaksi and
        // itemInc.
        state = state.copy(cartItems = newCart)
    }

    // Tier prices are applied once, after every item is in the cart.
    applyHargaTier()

    // Reset input
    state = state.copy(
        kodeInput = "",
        kodeInputRefresh = state.kodeInputRefresh + 1,
        qtyInput = "1",
        hargaInput = "",
        diskonInput = "",
        searchResults = emptyList(),
        searchQuery = "",
        bayarInput = "0",
        bayarError = null,
        selectedResep = null,
        resepInput = "",
        selectedDokter = null,
        dokterInput = "",
        stagedImportItems = emptyList(), // Clear staging
        importInput = ""
    )
}
