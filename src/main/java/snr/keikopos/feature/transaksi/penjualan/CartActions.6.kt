package snr.keikopos.feature.transaksi.penjualan

import kotlinx.coroutines.launch
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.global.formatInputNumber

// Cart action helpers for the sales screen: empty-stock confirmation,
// unit, location and variant edits, and opening the variant editor for a cart item.

// Closes the empty-stock prompt and retries adding the item, now allowed to proceed.
fun PenjualanViewModel.confirmStokKosongLanjut() {
    // The flag must be set before addItemToCart runs, so the retry skips the empty-stock prompt
    // instead of reopening it.
    state = state.copy(
        showStokKosongDialog = false,
        stokKosongMessage = "",
        lanjutStokKosong = true,
    )
    addItemToCart()
}

// Closes the empty-stock prompt without adding and returns focus to the code field.
fun PenjualanViewModel.batalStokKosong() {
    state = state.copy(
        showStokKosongDialog = false,
        stokKosongMessage = "",
        lanjutStokKosong = false,
        searchFocusTrigger = PenjualanState.FocusTarget.Kode,
    )
}

fun PenjualanViewModel.onEditSatuanChange(value: String) {
    val match = state.availableSatuan.firstOrNull { it.satuan == value }
    // An unknown unit keeps the typed price; a matched unit with no hargaGab sets the price to 0.
    val newHarga = match?.let { formatInputNumber(it.hargaGab ?: 0.0) } ?: state.editHargaInput
    state = state.copy(editSatuan = value, editHargaInput = newHarga)
}

fun PenjualanViewModel.onEditLokasiChange(value: String) {
    state = state.copy(editLokasi = value)
}

fun PenjualanViewModel.onEditVarianChange(id: String, label: String) {
    state = state.copy(editVarian = id, showVarianPicker = false)
}

fun PenjualanViewModel.openEditItemVarian(index: Int) {
    scope.launch {
        // An index outside the cart does nothing.
        val kode = state.cartItems.getOrNull(index)?.kodeBarang ?: return@launch
        // A failed lookup counts as no variants, so the picker stays closed.
        val vList = try { DatabaseHelper.sumberDataStok.varianBarang(kode) } catch (_: Exception) { emptyList() }
        state = state.copy(
            showVarianPicker    = vList.isNotEmpty(),
            editAvailableVarian = vList,
        )
    }
}
