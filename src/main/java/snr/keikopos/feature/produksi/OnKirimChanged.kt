/*
 * Handles kirim field input: stores the saringDigit form of the text and leaves the fee untouched.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState

internal class OnKirimChanged(
    private val editKirimTahap: MutableState<String>
) : (String) -> Unit {
    override fun invoke(v: String) {
        editKirimTahap.value = saringDigit(v)
    }
}
