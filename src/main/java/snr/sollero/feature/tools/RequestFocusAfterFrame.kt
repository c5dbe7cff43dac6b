/*
 * Waits for the next frame, then requests focus only when a hardware keyboard is reported
 * available; otherwise focus stays unchanged.
 */
package snr.sollero.feature.tools

import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import snr.sollero.global.AppViewportState

private suspend fun requestFocusAfterFrame(focusRequester: FocusRequester) {
    withFrameNanos { }
    if (AppViewportState.isHardwareKeyboardAvailable()) {
        focusRequester.requestFocus()
    }
}
