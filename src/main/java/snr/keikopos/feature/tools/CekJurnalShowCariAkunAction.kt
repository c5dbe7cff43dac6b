/*
 * No-argument callback that, on every invocation, calls setShowCariAkun with the held state and
 * true.
 */
package snr.keikopos.feature.tools

import androidx.compose.runtime.MutableState

internal class CekJurnalShowCariAkunAction(
    private val showCariAkunState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        setShowCariAkun(showCariAkunState, true)
    }
}
