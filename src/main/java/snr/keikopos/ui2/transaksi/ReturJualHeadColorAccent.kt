/*
 * Picks a palette color for a ReturJualHeadModel inside composition: semanticDanger when it is
 * deleted, otherwise accentPrimary.
 */
package snr.keikopos.ui2.transaksi

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import snr.keikopos.models.ReturJualHeadModel
import snr.keikopos.ui2.theme.ErpColorPalette

class ReturJualHeadColorAccent(
    private val colors: ErpColorPalette,
) {
    @Composable
    operator fun invoke(it: ReturJualHeadModel): Color =
        if (it.isDeleted) colors.semanticDanger else colors.accentPrimary
}
