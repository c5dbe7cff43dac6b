/*
 * Dispose handler that clears a shared one-slot window reference when the effect ends.
 */
package snr.keikopos.monitor

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.ui.window.FrameWindowScope
import java.awt.Window

class MonitorWindowDisposable(
    private val jendelaRef: Array<Window?>,
    private val scope: FrameWindowScope,
) : DisposableEffectResult {
    override fun dispose() {
        // Compares by identity, so the slot is cleared only while it still holds this scope's
        // window.
        if (jendelaRef[0] === scope.window) {
            jendelaRef[0] = null
        }
    }
}
