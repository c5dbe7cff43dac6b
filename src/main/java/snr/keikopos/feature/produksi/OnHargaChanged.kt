/*
 * Handles harga field input: stores the saringDigit form of the text, then replaces the fee with
 * feeOtomatis() only while editFeeManual is false.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState

internal class OnHargaChanged(
    private val feeOtomatis: () -> String,
    private val editHargaTahap: MutableState<String>,
    private val editFeeManual: MutableState<Boolean>,
    private val editFeeTahap: MutableState<String>
) : (String) -> Unit {
    override fun invoke(v: String) {
        editHargaTahap.value = saringDigit(v)
        if (!editFeeManual.value) editFeeTahap.value = feeOtomatis()
    }
}
