/*
 * Invoking it writes the captured tipe into the shared state, making that category the selected
 * one.
 */
package snr.keikopos.feature.transaksi.penjualan_android

import androidx.compose.runtime.MutableState

private class PosCatalogCategorySelect(
    private val tipe: String,
    private val selectedCategoryDelegate: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        selectedCategoryDelegate.value = tipe
    }
}
