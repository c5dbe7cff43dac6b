package snr.keikopos.feature.transaksi.penjualan

import snr.keikopos.db.DatabaseHelper
import snr.keikopos.models.BarangMultiPriceModel
import snr.keikopos.models.JualDetailModel
import snr.keikopos.models.v_BarangModel
import snr.keikopos.shared.hpp.MetodeHppAktif
import snr.keikopos.shared.hpp.hppTerpakai
import snr.keikopos.util.DateTimeUtils

private suspend fun PenjualanViewModel.addMultipleBarangsCore(
    items: Map<String, Triple<v_BarangModel, Double, Double?>>,
    resolveHarga: suspend (barang: v_BarangModel, tiers: List<BarangMultiPriceModel>, overrideHarga: Double?) -> Double
) {
    val hppMetode = MetodeHppAktif.sekarang()
    for ((_, triple) in items) {
        val (barang, qty, overrideHarga) = triple
        // A failed tier lookup counts as no tiers.
        val tierPrices = try {
            barangRepository.getMultiPriceByBarang(barang.kode)
        } catch (_: Exception) {
            emptyList<BarangMultiPriceModel>()
        }
        cacheTierHarga(barang.kode, tierPrices)

        val hrgaAwal = resolveHarga(barang, tierPrices, overrideHarga)
        // A quantity below 1, including zero or negative, is sold as 1.
        val qtyJual = qty.coerceAtLeast(1.0)
        val subtotalRaw = hrgaAwal * qtyJual
        val lokasiAktif = state.selectedLokasi.ifBlank { barang.lokasi ?: "TK" }

        // HPP dari stok lokasi sesuai metode aktif
        val stokRows = try { DatabaseHelper.sumberDataStok.stockKode(barang.kode) } catch (_: Exception) { emptyList() }
        // Without a row for the active location, the first stock row is used instead; with no rows
        // at all, hppTerpakai gets nulls.
        val stokLokasi = stokRows.firstOrNull { it.lokasi == lokasiAktif } ?: stokRows.firstOrNull()
        val hppUnitBarang = hppTerpakai(hppMetode, barang.hpp, stokLokasi?.hpp, stokLokasi?.lastHpp)
        val subtotalNettRaw = hppUnitBarang * qtyJual
        // Rounds to two decimals with Math.rint, which sends halves to the even neighbour: 0.125
        // gives 12.5, then 12, then 0.12.
        val subtotalNett = Math.rint(subtotalNettRaw * 100.0) / 100.0
        val subtotal = Math.rint(subtotalRaw * 100.0) / 100.0

        val candidate = JualDetailModel(
            id = state.noTrx + "-" + (state.cartItems.size + 1),
            noTrx = state.noTrx,
            tanggal = DateTimeUtils.currentDateTimeString,
            urutan = state.cartItems.size + 1,
            jenis = barang.jenis,
            kode = barang.kode,
            nama = barang.nama ?: barang.kode,
            hpp = hppUnitBarang,
            hrgaEcer = hrgaAwal,
            hrgaGrosir = 0.0,
            qty = qtyJual,
            satuan = barang.satuan,
            subtotalNett = subtotalNett,
            subtotal = subtotal,
            discBrg = 0.0,
            bkp = barang.bkp,
            pointEnabled = barang.pointEnabled ?: 1,
            konversiSatuan = barang.satuan,
            konversiQty = 1.0,
            lokasi = state.selectedLokasi.ifBlank { barang.lokasi ?: "TK" }
        )

        val mergeableIndex = state.cartItems.indexOfFirst { item ->
            barisCartBolehDigabung(item, candidate, hargaSebelumTier = hargaSebelumTierBaris(item))
        }

        var updatedList = state.cartItems.toMutableList()
        // Only an override above zero marks the row as manually priced.
        val hargaDiOverride = (overrideHarga ?: 0.0) > 0.0
        if (mergeableIndex >= 0) {
            val existing = updatedList[mergeableIndex]
            val newQty = (existing.qty ?: 0.0) + qtyJual
            updatedList[mergeableIndex] = existing.recalculate(newQty).copy(
                pointEnabled = existing.pointEnabled ?: 1
            )
            // On a merge, the manual mark goes to the existing row's id, not the candidate's.
            if (hargaDiOverride) tierHargaManual.add(updatedList[mergeableIndex].id)
        } else {
            updatedList.add(candidate)
            if (hargaDiOverride) tierHargaManual.add(candidate.id)
        }

        // The cart is written back on every pass, so the next item's id, urutan and merge check
        // see the rows already added.
        state = state.copy(cartItems = updatedList)
    }
    // Tier prices are applied once, after every item is in the cart.
    applyHargaTier()
    state = state.copy(
        kodeInput = "",
        kodeInputRefresh = state.kodeInputRefresh + 1,
        qtyInput = "1",
        cariBarangKeyword = "",
        hargaInput = "",
        hasilCariBarang = emptyList(),
        cariBarangQuery = "",
        diskonInput = "0",
        selectedSatuan = null,
        selectedMultiPrice = null,
        multiPriceInput = "",
        selectedBarang = null,
        catatanInput = "",
        tierPilihan = emptyList(),
        tierInput = ""
    )
}
