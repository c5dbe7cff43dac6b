package snr.sollero.feature.transaksi.penjualan

import kotlinx.coroutines.launch
import snr.sollero.getPlatform

/** Reset input kode, qty dan harga; harga dipertahankan bila keepHarga */
internal fun PenjualanViewModel.clearInputFields(keepHarga: Boolean = false) {
    // The counter is bumped so a reset still registers when the code field is already empty.
    state = state.copy(
        kodeInput = "",
        kodeInputRefresh = state.kodeInputRefresh + 1,
        qtyInput = "1",
        hargaInput = if (keepHarga) state.hargaInput else "",
        quickResults = emptyList(),
        quickQuery = "",
        bayarMoneyText = "0",
        bayarLastMoneyFieldText = null,
        bayarDetailPayRefMethodName = null,
        bayarDetailPayElectronicReferenceNo = "",
        // Fokus ke input kode hanya bila ada keyboard fisik
        focusTarget14a = if (getPlatform().hasHardwareKeyboard) PenjualanState.FocusTarget.Kode else PenjualanState.FocusTarget.None
    )
}

// Edit item dari cart — scroll ke bawah dulu, baru buka dialog
fun PenjualanViewModel.openEditItem(index: Int) {
    if (index !in state.cartItems.indices) return
    val item = state.cartItems[index]
    scope.launch {
        // The current time is used so the trigger value changes on every call, even when the same
        // item is opened twice.
        scrollToBottomTrigger = System.currentTimeMillis()
        kotlinx.coroutines.delay(100) // tunggu animasi scroll selesai
        val qtyInitial = helperHarga.formatQtyDecimalForCart(item.qty)
        val hargaInitial = toInputAmountString(helperHarga.hitungHargaSatuanCashier(item).toDouble())
        val diskonAmtInitial = toInputAmountString(item.diskon)
        // The discount field starts empty when the item's discount is zero or less.
        state = state.copy(
            editItemOriginalIndex = index,
            showEditItemDialog = true,
            editItemQtyText = qtyInitial,
            editItemHargaText = hargaInitial,
            editItemDiskonText = if (item.diskon > 0) diskonAmtInitial else "",
        )
    }
}

fun PenjualanViewModel.openEditTopItem() {
    if (state.cartItems.isEmpty()) return
    val lastIndex = state.cartItems.size - 1
    openEditItem(lastIndex)
}

/** Tutup dialog edit item dan kembalikan fokus ke input kode */
fun PenjualanViewModel.closeEditItem() {
    state = state.copy(
        showEditItemDialog = false,
        editItemOriginalIndex = -1,
        focusTarget14a = PenjualanState.FocusTarget.Kode,
    )
}

fun PenjualanViewModel.onEditQtyChange(value: String) {
    // Only digits, '.' and ',' are kept, e.g. "2a,5" becomes "2,5".
    val clean = value.filter { it.isDigit() || it == '.' || it == ',' }
    // Blank quantity falls back to "1", not empty.
    val fixed = clean.ifBlank { "1" }
    state = state.copy(
        editItemQtyText = fixed
    )
}
fun PenjualanViewModel.onEditHargaChange(value: String) {
    val clean = value.filter { it.isDigit() || it == '.' || it == ',' }
    // Blank price falls back to "0".
    val fixed = clean.ifBlank { "0" }
    state = state.copy(
        editItemHargaText = fixed
    )
}

fun PenjualanViewModel.onEditDiscountChange(value: String) {
    val clean = value.filter { it.isDigit() || it == '.' || it == ',' }
    val fixed = clean.ifBlank { "0" }
    state = state.copy(
        editItemDiskonText = fixed
    )
}
