/*
 * Paints a solid stripe of edgeColor down the left edge of whatever it decorates, spanning the
 * full height.
 */
package snr.keikopos.feature.shared

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.unit.dp

internal class DrawEdgeStripe(private val edgeColor: Color) : (ContentDrawScope) -> Unit {
    override fun invoke(scope: ContentDrawScope) {
        // Drawing the content first puts the stripe on top of it.
        scope.drawContent()
        val edgeWidthPx = with(scope) { 4.dp.toPx() }
        val h = scope.size.height
        scope.drawRect(
            color = edgeColor,
            topLeft = Offset(0f, 0f),
            size = Size(edgeWidthPx, h)
        )
    }
}
