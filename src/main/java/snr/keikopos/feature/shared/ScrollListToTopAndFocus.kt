/*
 * Suspends until the list has animated to its first item, then requests focus for the list.
 */
package snr.keikopos.feature.shared

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.focus.FocusRequester

suspend fun scrollListToTopAndFocus(listState: LazyListState, listFocusRequester: FocusRequester) {
    listState.animateScrollToItem(0)
    listFocusRequester.requestFocus()
}
