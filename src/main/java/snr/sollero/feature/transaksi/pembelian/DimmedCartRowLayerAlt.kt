/*
 * Sets the layer alpha to 0.3, like DimmedCartRowLayer, which draws the content at 30% opacity.
 */
package snr.sollero.feature.transaksi.pembelian

private object DimmedCartRowLayerAlt : (androidx.compose.ui.graphics.GraphicsLayerScope) -> Unit {
    override fun invoke(scope: androidx.compose.ui.graphics.GraphicsLayerScope) {
        scope.alpha = 0.3f
    }
}
