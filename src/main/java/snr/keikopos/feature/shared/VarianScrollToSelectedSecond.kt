/*
 * Animates to the item two before selectedIndex, floored at 0: index 4 shows item 2 first.
 */
package snr.keikopos.feature.shared

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlin.math.max

suspend fun varianScrollToSelectedSecond(
    listState: LazyListState,
    selectedIndex: MutableState<Int>
) {
    listState.animateScrollToItem(max(0, selectedIndex.value - 2))
}
