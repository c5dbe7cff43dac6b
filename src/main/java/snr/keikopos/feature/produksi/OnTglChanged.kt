/*
 * Handles date field input by storing the text exactly as typed, with no filtering.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState

internal class OnTglChanged(
    private val editTglTahap: MutableState<String>
) : (String) -> Unit {
    override fun invoke(v: String) {
        editTglTahap.value = v
    }
}
