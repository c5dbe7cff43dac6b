package snr.keikopos.feature.shared

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

private suspend fun scrollToSelectedItem(
    listState: LazyListState,
    selectedIndex: MutableState<Int>,
) {
    // Scroll so that up to two rows above the selection stay visible.
    val idx = maxOf(0, selectedIndex.value - 2)
    listState.animateScrollToItem(idx)
}
