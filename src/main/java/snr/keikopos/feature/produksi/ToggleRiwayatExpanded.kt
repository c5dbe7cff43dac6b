/*
 * Flips a shared Boolean state on each call, so instances work as click callbacks.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState

internal class ToggleRiwayatExpanded(
    private val riwayatExpanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        riwayatExpanded.value = !riwayatExpanded.value
    }
}
