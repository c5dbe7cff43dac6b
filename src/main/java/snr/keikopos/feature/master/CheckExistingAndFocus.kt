/*
 * Awaits the suspending checkExisting call, and only after it returns requests focus through
 * focusNama.
 */
package snr.keikopos.feature.master

import androidx.compose.ui.focus.FocusRequester

private suspend fun checkExistingAndFocus(
    checkExisting: suspend () -> Unit,
    focusNama: FocusRequester
) {
    checkExisting()
    focusNama.requestFocus()
}
