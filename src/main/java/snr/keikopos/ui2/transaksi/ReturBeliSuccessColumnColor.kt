/*
 * Picks a row's status color from a ReturBeliHeadModel: the danger color when the record is
 * deleted, otherwise the palette's success color.
 */
package snr.keikopos.ui2.transaksi

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import snr.keikopos.models.ReturBeliHeadModel
import snr.keikopos.ui2.theme.ErpColorPalette

class ReturBeliSuccessColumnColor(private val colors: ErpColorPalette) {
    @Composable
    operator fun invoke(it: ReturBeliHeadModel): Color = if (it.isDeleted) colors.semanticDanger else colors.semanticSuccess
}
