/*
 * Picks a colour for a transfer stock head from the palette given at construction; invoke is
 * composable, so it must be called during composition.
 */
package snr.keikopos.ui2.transaksi

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import snr.keikopos.models.TransferStockHeadModel
import snr.keikopos.ui2.theme.ErpColorPalette

class TransferStockColumnColor(private val colors: ErpColorPalette) {
    @Composable
    operator fun invoke(head: TransferStockHeadModel): Color {
        // Only isDeleted exactly 1 gives the danger colour; 0 or any other value gives success.
        return if (head.isDeleted == 1) colors.semanticDanger else colors.semanticSuccess
    }
}
