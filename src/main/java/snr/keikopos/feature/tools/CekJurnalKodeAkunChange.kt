/*
 * Forwards each changed string to setEditedKodeAkun together with the held editedKodeAkunState.
 */
package snr.keikopos.feature.tools

import androidx.compose.runtime.MutableState

internal class CekJurnalKodeAkunChange(
    private val editedKodeAkunState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        setEditedKodeAkun(editedKodeAkunState, it)
    }
}
