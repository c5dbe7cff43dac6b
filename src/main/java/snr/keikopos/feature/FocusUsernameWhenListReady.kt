/*
 * Moves focus to the username field after a 100 ms pause, but only once the list is non-null,
 * meaning a load has ended, even with an empty or failed result.
 */
package snr.keikopos.feature

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

/** Fokus field username begitu daftar user siap. */
internal suspend fun focusUsernameWhenListReady(
    usernameFocus: FocusRequester,
    userList: MutableState<List<String>?>
) {
    if (userList.value != null) {
        delay(100)
        usernameFocus.requestFocus()
    }
}
