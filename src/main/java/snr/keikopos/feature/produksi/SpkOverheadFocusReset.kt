/*
 * Moves focus to an overhead row's field only for the row just added, then clears the marker so
 * later calls for that row do nothing.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

suspend fun CoroutineScope.spkOverheadFocusReset(
    ovhItem: SPKScreenOverheadItem,
    focusReq: FocusRequester,
    lastAddedOverhead: MutableState<String>,
) {
    if (ovhItem.id == lastAddedOverhead.value && lastAddedOverhead.value.isNotEmpty()) {
        // tunggu 100ms sebelum requestFocus
        delay(100)
        focusReq.requestFocus()
        lastAddedOverhead.value = ""
    }
}
