/*
 * Picks a row colour from the palette: semanticDanger when the model's isDeleted flag is true,
 * otherwise semanticSuccess.
 */
package snr.keikopos.ui2.transaksi

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import snr.keikopos.models.StockOpnameModel
import snr.keikopos.ui2.theme.ErpColorPalette

private class StockOpnameDeletedColor(
    private val colors: ErpColorPalette
) {
    @Composable
    operator fun invoke(it: StockOpnameModel): Color =
        if (it.isDeleted) colors.semanticDanger else colors.semanticSuccess
}
