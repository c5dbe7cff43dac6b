/*
 * Colours a row by its selisih: a negative value such as -2.5 gives semanticDanger, while zero, a
 * positive value or null gives semanticSuccess.
 */
package snr.keikopos.ui2.transaksi

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import snr.keikopos.models.StockOpnameModel
import snr.keikopos.ui2.theme.ErpColorPalette

private class StockOpnameSelisihColor(
    private val colors: ErpColorPalette
) {
    @Composable
    operator fun invoke(it: StockOpnameModel): Color =
        if ((it.selisih ?: 0.0) < 0.0) colors.semanticDanger else colors.semanticSuccess
}
