/*
 * Moves focus to a newly added overhead row only when that row's id matches the recorded
 * last-added id.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.milliseconds

internal suspend fun focusOverheadEffect(
    item: OverheadItem,
    lastAddedOverhead: MutableState<String>,
    focusReq: FocusRequester
) {
    if (item.id == getLastAddedOverhead(lastAddedOverhead)
        && getLastAddedOverhead(lastAddedOverhead).length > 0) {
        delay(100.milliseconds)
        focusReq.requestFocus()
        // Clearing the id makes the focus jump happen once. An empty id never matches because of
        // the length check.
        setLastAddedOverhead(lastAddedOverhead, "")
    }
}
