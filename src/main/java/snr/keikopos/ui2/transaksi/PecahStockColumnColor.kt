/*
 * Picks a status color for one PecahStockHeadModel row from the ErpColorPalette given to the
 * constructor.
 */
package snr.keikopos.ui2.transaksi

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import snr.keikopos.models.PecahStockHeadModel
import snr.keikopos.ui2.theme.ErpColorPalette

// Status column color: danger for deleted rows, success otherwise.
private class PecahStockColumnColor(
    private val colors: ErpColorPalette,
) {
    @Composable
    operator fun invoke(it: PecahStockHeadModel): Color {
        // Only an isDeleted value of exactly 1 counts as deleted; 0 or any other value, such as 2,
        // gets semanticSuccess.
        return if (it.isDeleted == 1) colors.semanticDanger else colors.semanticSuccess
    }
}
