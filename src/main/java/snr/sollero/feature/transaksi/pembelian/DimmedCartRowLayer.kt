/*
 * Graphics-layer block that sets alpha to 0.3, so the content draws at 30% opacity.
 */
package snr.sollero.feature.transaksi.pembelian

private object DimmedCartRowLayer : (androidx.compose.ui.graphics.GraphicsLayerScope) -> Unit {
    override fun invoke(scope: androidx.compose.ui.graphics.GraphicsLayerScope) {
        scope.alpha = 0.3f
    }
}
