/*
 * Awaits getAutoCode, then focuses the name field only when a hardware keyboard is reported.
 */
package snr.keikopos.feature.master

import androidx.compose.ui.focus.FocusRequester
import snr.keikopos.global.AppState

internal suspend fun focusNameIfHardwareKeyboard(getAutoCode: suspend () -> Unit, focusNama: FocusRequester) {
    getAutoCode()

    if (AppState.isHardwareKeyboardAvailable())
        focusNama.requestFocus()
}
