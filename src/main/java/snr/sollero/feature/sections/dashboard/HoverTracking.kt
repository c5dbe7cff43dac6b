package snr.sollero.feature.sections.dashboard

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import kotlin.math.roundToInt

// Maps the pointer's x position to the nearest label index; -1 when the event has no pointer changes.
private suspend fun AwaitPointerEventScope.trackHoveredIndex(
    labels: List<String>,
    hoveredIndex: MutableIntState
) {
    // Runs until the pointer input coroutine is cancelled, updating on every event.
    while (true) {
        val event = awaitPointerEvent()
        if (event.changes.isEmpty()) { hoveredIndex.intValue = -1; continue }
        val pos = event.changes.first().position
        val chartWidth = size.width.toFloat()
        // Spreads labels evenly across the width; with five labels on 400px, x=150 gives 1.5,
        // rounding to 2. Clamping keeps positions outside the chart inside the label range.
        val idx = (pos.x / chartWidth * (labels.size - 1)).roundToInt().coerceIn(0, labels.size - 1)
        hoveredIndex.intValue = idx
    }
}
