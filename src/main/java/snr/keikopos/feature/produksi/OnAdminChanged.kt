/*
 * Handles admin field input: stores the saringDigit form of the text, then refreshes the fee from
 * feeOtomatis unless the user has set the fee by hand.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState

internal class OnAdminChanged(
    private val feeOtomatis: () -> String,
    private val editAdminTahap: MutableState<String>,
    private val editFeeManual: MutableState<Boolean>,
    private val editFeeTahap: MutableState<String>
) : (String) -> Unit {
    override fun invoke(v: String) {
        editAdminTahap.value = saringDigit(v)
        if (!editFeeManual.value) editFeeTahap.value = feeOtomatis()
    }
}
