/*
 * Sets the window icons from muatIkonJendelaMonitor() and ignores any exception.
 */
package snr.keikopos.monitor

import androidx.compose.ui.window.FrameWindowScope

fun applyWindowIcons(scope: FrameWindowScope) {
    runCatching {
        scope.window.iconImages = muatIkonJendelaMonitor()
    }
}
