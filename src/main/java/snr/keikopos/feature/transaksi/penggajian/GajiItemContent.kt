/*
 * Renders one employee row of a lazy list by taking the list entry at the given index and showing
 * it in a full-width card with 4 dp vertical padding.
 */
package snr.keikopos.feature.transaksi.penggajian

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.db.entities.KaryawanEntity
import snr.keikopos.global.CommonSurfaceCard

class GajiItemContent(
    private val items: List<KaryawanEntity>,
    private val viewModel: GajiViewModel,
) {
    @Composable operator fun invoke(scope: LazyItemScope, index: Int, ) {
        val karyawan = items[index]
        // The click handler is remembered with the view model and the employee as keys, so a new
        // GajiCardAction is built only when either changes between recompositions.
        CommonSurfaceCard(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 0.dp, vertical = 4.dp),
            onClick = remember(viewModel, karyawan) { GajiCardAction(viewModel, karyawan) },
        ) {
            GajiCardContent(karyawan)
        }
    }
}
