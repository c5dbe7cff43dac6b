/*
 * Sets the first crop rectangle once the container has a measured width. The rectangle is the
 * largest one with the given aspect ratio that fits within 80% of the container, and it is
 * centred.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.IntSize

internal fun initCropRect(
    cropAspect: Float,
    containerSizeState: MutableState<IntSize>,
    initializedState: MutableState<Boolean>,
    cropWState: MutableFloatState,
    cropHState: MutableFloatState,
    cropXState: MutableFloatState,
    cropYState: MutableFloatState
) {
    val cw = containerSizeState.value
    if (cw.width > 0 && !initializedState.value) {
        val cWf = cw.width.toFloat()
        val cHf = cw.height.toFloat()

        val maxW = cWf * 0.8f
        val maxH = cHf * 0.8f

        // For example, with a 1000x800 container and aspect 1, maxW is 800 and maxH is 640.
        // Because 800 exceeds 640, the crop is 640x640 placed at x 180, y 80.
        val (cropW, cropH) = if (maxW / cropAspect <= maxH) {
            Pair(maxW, maxW / cropAspect)
        } else {
            Pair(maxH * cropAspect, maxH)
        }

        cropWState.floatValue = cropW
        cropHState.floatValue = cropH
        cropXState.floatValue = (cWf - cropW) / 2f
        cropYState.floatValue = (cHf - cropH) / 2f

        // This flag keeps later calls from overwriting the rectangle.
        initializedState.value = true
    }
}
