package snr.keikopos.feature.shared

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState

suspend fun scrollToSelectedItemCopy(listState: LazyListState, selectedIndex: MutableIntState) {
    val currentIndex = selectedIndex.intValue
    // Example: selection 5 scrolls to item 3; selections 0 and 1 clamp to item 0.
    val targetIndex = maxOf(0, currentIndex - 2) // keep up to two rows above the selection
    listState.animateScrollToItem(targetIndex)
}
