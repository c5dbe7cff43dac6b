/*
 * Handles fee field input: stores the saringDigit form of the text and marks the fee as set by
 * hand.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState

internal class OnFeeChanged(
    private val editFeeTahap: MutableState<String>,
    private val editFeeManual: MutableState<Boolean>
) : (String) -> Unit {
    override fun invoke(v: String) {
        editFeeTahap.value = saringDigit(v)
        // Once this is true, harga and admin edits stop overwriting the fee.
        editFeeManual.value = true
    }
}
