package snr.sollero.hardware

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventType

// Menunggu kejadian gulir dan menskalakan pratinjau: tiap satuan gulir vertikal
// mengubah skala 5%, dan hasilnya dibatasi antara 0,2 dan 8.
internal suspend fun AwaitPointerEventScope.awaitZoomScroll(previewScale: MutableFloatState) {
    while (true) {
        val ev = awaitPointerEvent()
        if (ev.type == PointerEventType.Scroll) {
            // Only the first pointer change's delta is read.
            val dy = ev.changes.first().scrollDelta.y
            if (dy != 0f) {
                val cur = previewScale.floatValue
                // At 1.0, dy=1 gives 0.95 and dy=-2 gives 1.10. A dy above 20 makes the factor
                // negative, and the clamp then returns 0.2.
                val next = cur * (1f - dy * 0.05f)
                previewScale.floatValue = next.coerceIn(0.2f, 8f)
            }
        }
    }
}
