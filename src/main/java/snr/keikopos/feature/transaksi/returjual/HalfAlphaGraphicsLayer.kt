/*
 * Graphics-layer block that sets the layer's alpha to 0.5, drawing its content half transparent.
 */
package snr.keikopos.feature.transaksi.returjual

import androidx.compose.ui.graphics.GraphicsLayerScope

private object HalfAlphaGraphicsLayer : (androidx.compose.ui.graphics.GraphicsLayerScope) -> Unit {
    override fun invoke(scope: androidx.compose.ui.graphics.GraphicsLayerScope) {
        scope.alpha = 0.5f
    }
}
