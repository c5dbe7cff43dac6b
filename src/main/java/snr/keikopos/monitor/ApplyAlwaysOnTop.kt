/*
 * Copies MonitorWindowManager.selaluDiAtas onto the window's always-on-top flag and ignores any
 * exception.
 */
package snr.keikopos.monitor

import androidx.compose.ui.window.FrameWindowScope

fun applyAlwaysOnTop(scope: FrameWindowScope) {
    runCatching {
        scope.window.isAlwaysOnTop = MonitorWindowManager.selaluDiAtas
    }
}
