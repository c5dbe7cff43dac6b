/*
 * After a short pause, brings the monitor window forward when it should be visible but lacks
 * focus.
 */
package snr.keikopos.monitor

import androidx.compose.ui.window.FrameWindowScope
import kotlinx.coroutines.delay

suspend fun raiseUnfocusedWindow(scope: FrameWindowScope) {
    if (!MonitorWindowManager.terlihat) return
    delay(120)
    runCatching {
        if (!scope.window.isFocused) {
            naikkanJendelaMonitor(scope.window)
        }
    }
}
