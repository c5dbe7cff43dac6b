package snr.keikopos.feature.transaksi.penjualan

import kotlinx.coroutines.launch
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.models.JualDetailModel
import snr.keikopos.shared.hpp.MetodeHppAktif
import snr.keikopos.shared.hpp.hppTerpakai
import snr.keikopos.util.DateTimeUtils
import kotlin.math.round

fun PenjualanViewModel.selectMultipleUnits(units: List<BarangUnitEntity>) {
    scope.launch {
        // tanpa override (-1.0): harga unit, lalu harga barang aktif, lalu 0
        selectMultipleUnitsCore(units.map { it to -1.0 }) { unit, override ->
            if (override > 0) override else unit.harga ?: (state.activeBarang?.harga ?: 0.0)
        }
    }
}

fun PenjualanViewModel.selectMultipleUnitsWithHarga(units: List<Pair<BarangUnitEntity, Double>>) {
    if (state.manualPrice && !state.sellBelowLowest && state.unitHargaTerendah > 0.0) {
        // Any price above zero but below the lowest price rejects the whole batch, and nothing is
        // added. The 0.005 margin lets a price that only differs by rounding pass. Non-positive
        // prices are never checked here.
        val violator = units.firstOrNull { (_, h) -> (if (h > 0) h else 0.0).let { it > 0 && it < state.unitHargaTerendah - 0.005 } }
        if (violator != null) {
            notify("Harga tidak boleh di bawah harga terendah (Rp ${formatThousandSeparator(state.unitHargaTerendah)})", ToastLevel.Warning)
            return
        }
    }
    // A negative override is stored as 0.
    scope.launch { selectMultipleUnitsCore(units) { _, override -> override.coerceAtLeast(0.0) } }
}

fun PenjualanViewModel.dismissUnit() {
    state = state.copy(
        showUnitPicker = false, unitPickerItems = emptyList(),
        selectedUnit = null, unitSearchQuery = "", unitHargaTerendah = 0.0,
    )
}

private suspend fun PenjualanViewModel.selectMultipleUnitsCore(
    units: List<Pair<BarangUnitEntity, Double>>,
    resolveHarga: (BarangUnitEntity, Double) -> Double,
) {
    // With no active barang, nothing is added and the state is left unchanged.
    val barang = state.activeBarang ?: return
    // This reads availableSatuan before the reset below empties it.
    cacheTierHarga(barang.kode, state.availableSatuan)
    val nowLocal = DateTimeUtils.currentDateTimeString
    val updated  = state.cartItems.toMutableList()

    // HPP dihitung sekali di luar loop; nilainya sama untuk semua unit.
    val metodeHpp = MetodeHppAktif.sekarang()
    // Any read failure counts as no stock rows.
    val stokRowsHpp = try { DatabaseHelper.sumberDataStok.stockKode(barang.kode) } catch (_: Exception) { emptyList() }
    val lokasiHpp = state.selectedLokasi.ifBlank { barang.lokasi ?: "TK" }
    // Prefer the row for the sale location, then the first row, then none.
    val stokHpp = stokRowsHpp.firstOrNull { it.lokasi == lokasiHpp } ?: stokRowsHpp.firstOrNull()
    val hppBarang = hppTerpakai(metodeHpp, barang.hpp, stokHpp?.hpp, stokHpp?.lastHpp)

    for ((unit, overrideHarga) in units) {
        val hargaUnit = resolveHarga(unit, overrideHarga)
        // qty unit efektif = unit.stok (faktor konversi), minimal 1.
        val qty = unit.stok.coerceAtLeast(1.0)
        // Example: harga 12500 × qty 2 gives 25000, which is stored rounded to two decimals.
        val total = hargaUnit * qty
        val totalHpp = hppBarang * qty

        // id and nourut follow on from the existing cart: with 3 items the new line gets suffix
        // -4.
        updated.add(
            JualDetailModel(
                id = "${state.noTrx}-${updated.size + 1}",
                noFaktur = state.noTrx, waktu = nowLocal,
                nourut = updated.size + 1, jenis = barang.jenis, kode = barang.kode,
                nama = buildString {
                    append(barang.nama ?: barang.kode)
                    unit.barcode?.takeIf { it.isNotBlank() }?.let { append(" [$it]") }
                },
                hpp = hppBarang, harga = hargaUnit, diskonP = 0.0,
                // qty = konversi, hpp/total = per-baris (× qty)
                qty = qty, satuan = barang.satuan, hpp2 = round(totalHpp * 100.0) / 100.0, total = round(total * 100.0) / 100.0, disc = 0.0,
                bkp = barang.bkp, point = barang.pointEnabled ?: 1, satuan2 = barang.satuan,
                harga2 = 1.0,
                lokasi = state.selectedLokasi.ifBlank { barang.lokasi ?: "TK" },
                null, null,
                unitId = unit.id,
            )
        )
    }
    // This reset must come after the loop, because resolveHarga can fall back to
    // state.activeBarang, which is cleared here.
    state = state.copy(
        kodeBarang = "",
        kodeInputRefresh = state.kodeInputRefresh + 1,
        displayQty = "1", displayHarga = "",
        cartItems = updated,
        availableSatuan = emptyList(), selectedSatuan = "",
        diskonInput = "0", activeBarang = null,
        showUnitPicker = false, unitPickerItems = emptyList(),
        selectedUnit = null, unitSearchQuery = "", unitHargaTerendah = 0.0,
    )
    applyHargaTier()
}
