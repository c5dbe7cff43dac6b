/*
 * Extension functions on PenjualanViewModel that edit one sales cart line and read the printer
 * layout setting. openEditItem and convertUnit read item data through barangRepository and then
 * replace the whole state with a copy. Any failure is shown as a toast instead of being thrown.
 */
package snr.keikopos.feature.transaksi.penjualan

import snr.keikopos.db.DatabaseHelper
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatInputNumber
import snr.keikopos.models.BarangMultiPriceModel
import snr.keikopos.models.JualDetailModel

/**
 * Stored qty and price are in base units, so the dialog shows qty divided by konversi and price
 * multiplied by it; e.g. qty 24, harga 1000, konversi 12 gives 2 and 12000.
 */
suspend fun PenjualanViewModel.openEditItem(item: JualDetailModel, index: Int) {
    try {
        val barang = barangRepository.getVBarangByKodeAndLokasi(item.kodeBarang ?: "", state.selectedLokasi)
        val multiPrices = barangRepository.getMultiPriceByBarang(item.kodeBarang ?: "").toMutableList()
        if (barang != null) {
            val baseUnit = barang.satuan ?: ""
            // Put the base unit first when it has no multi-price entry of its own
            if (baseUnit.isNotBlank()) {
                // The added entry has id "BASE-" plus the code, qty 1.0 and barang.harga as both
                // prices.
                if (multiPrices.none { it.satuan == baseUnit }) multiPrices.add(0, BarangMultiPriceModel("BASE-${item.kodeBarang}", baseUnit, item.kodeBarang ?: "", 1.0, barang.harga, barang.harga, ""))
            }
        }
        // A null konversi counts as 1.0, so the display values then equal the stored ones.
        val konv = item.konversi ?: 1.0
        val qtyDisplay = (item.qty ?: 0.0) / konv
        val priceDisplay = (item.harga ?: 0.0) * konv
        val savedVarianId = item.varianId
        state = state.copy(
            availableSatuan = multiPrices,
            editVarianId = savedVarianId, editLokasiInput = item.lokasi ?: "", editSatuanInput = item.satuan ?: "",
            editDiscountInput = formatInputNumber(item.subDiscount ?: 0.0), editHargaInput = formatInputNumber(priceDisplay), editQtyInput = formatInputNumber(qtyDisplay),
            editItemIndex = index, showEditItemDialog = true,
            editAvailableVarian = try {
                // A failed variant lookup gives an empty list, so the dialog still opens.
                DatabaseHelper.database.barangVarianDao().selectByBarang(item.kodeBarang ?: "")
            } catch (e: Exception) {
                emptyList()
            }
        )
    } catch (e: Exception) {
        // State is assigned only as the last step, so on failure it stays as it was.
        notify("Error: ${e.message}", ToastLevel.Danger)
    }
}

suspend fun PenjualanViewModel.convertUnit(item: JualDetailModel, toSatuan: String) {
    try {
        val barang = barangRepository.getBarangByKode(item.kodeBarang ?: "")
        val multi = barangRepository.getMultiPriceByBarang(item.kodeBarang ?: "")
        val baseSatuan = barang?.satuan ?: item.satuan ?: ""
        val from = item.satuan ?: ""
        // The base unit comes from barang.satuan and falls back to item.satuan when barang is
        // null.
        fun fac(s: String): Double { if (s == baseSatuan || s.isBlank()) return 1.0; return multi.find { it.satuan == s }?.qty ?: 1.0 }
        // Factor maps between units via base-unit multiples; e.g. from a unit with konversi 12 to
        // base gives 12/1 = 12. Stored qty and price are already in base units, so they stay as
        // they are and only the unit and konversi change. Units not
        // found in the multi-price list count as 1.
        val factor = fac(from) / fac(toSatuan)
        val newQty = item.qty ?: 0.0
        val newPrice = item.harga ?: 0.0
        // Runs before the copy below, which builds on the state this call leaves.
        updateItemQty(item.kodeBarang ?: "", newQty)
        state = state.copy(
            cartItems = state.cartItems.map { if (it.kodeBarang == item.kodeBarang) it.copy(satuan = toSatuan, konversi = fac(toSatuan), harga = newPrice) else it },
            hpInclude = state.hpInclude.map { if (it.kodeBarang == item.kodeBarang) it.copy(harga = newPrice) else it },
            isCalculating = false
        )
        notify("Berhasil ubah ke $toSatuan", ToastLevel.Success)
    } catch (e: Exception) { notify("Gagal: ${e.message}", ToastLevel.Danger) }
}

/**
 * Returns "receipt80mm" when LAYOUT_PRINTER has no stored value.
 */
suspend fun PenjualanViewModel.getGlobalPreference(): String = settingRepository.getItem("LAYOUT_PRINTER") ?: "receipt80mm"
