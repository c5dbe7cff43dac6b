/*
 * Moves a crop rectangle by drag gestures while keeping it fully inside a container that is cw by
 * ch.
 */
package snr.keikopos.feature.master

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class CropDragHandler(
    private val cw: Float, private val ch: Float,
    private val cropXState: MutableFloatState, private val cropWState: MutableFloatState,
    private val cropYState: MutableFloatState, private val cropHState: MutableFloatState
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectDragGestures { change, dragAmount ->
            change.consume()
            // Each delta shifts the origin within 0..cw-cropW. For example, with cw 500, cropW 400
            // and x 90, a drag of +30 gives 100, while a drag of +30 from x 90 with cropW 450
            // clamps to 50.
            val newX = (cropXState.floatValue + dragAmount.x).coerceIn(0f, cw - cropWState.floatValue)
            val newY = (cropYState.floatValue + dragAmount.y).coerceIn(0f, ch - cropHState.floatValue)
            cropXState.floatValue = newX
            cropYState.floatValue = newY
        }
    }
}
