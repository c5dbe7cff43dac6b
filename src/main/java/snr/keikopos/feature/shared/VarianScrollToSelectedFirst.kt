/*
 * Scrolls with animation to two items above the selection, never below 0: index 5 goes to item 3.
 */
package snr.keikopos.feature.shared

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlin.math.max

suspend fun varianScrollToSelectedFirst(
    listState: LazyListState,
    selectedIndex: MutableState<Int>
) {
    listState.animateScrollToItem(max(0, selectedIndex.value - 2))
}
