/*
 * Runs getAutoCode to completion, then requests focusNama only when AppState reports a hardware
 * keyboard.
 */
package snr.keikopos.feature.master

import androidx.compose.ui.focus.FocusRequester

import snr.keikopos.global.AppState

private suspend fun focusAfterAutoCode(
    getAutoCode: suspend () -> Unit,
    focusNama: FocusRequester
) {
    getAutoCode()
    if (AppState.isHardwareKeyboardAvailable()) {
        focusNama.requestFocus()
    }
}
