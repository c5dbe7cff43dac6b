/*
 * Closes the stage editor by setting editTahapId back to null.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState

internal class ClearTahapId(
    private val editTahapId: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        editTahapId.value = null
    }
}
