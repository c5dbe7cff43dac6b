/*
 * Renders one recipe row by picking its head by index and binding click and status-change
 * callbacks to the view model.
 */
package snr.keikopos.feature.transaksi.resep

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import snr.keikopos.db.entities.ResepHeadEntity

/** Renders one recipe row of the lazy list as a [ResepCard]. */
class ResepItemContent(
    private val items: List<ResepHeadEntity>,
    private val viewModel: ResepViewModel
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within the items list, or this lookup throws.
        val resep = items[index]
        // Keyed on viewModel and resep, so the same lambda is kept across recompositions until
        // either key changes.
        val onClick: () -> Unit = remember(viewModel, resep) { { viewModel.selectResep(resep.noResep) } }
        val onStatusChange: (String) -> Unit = remember(viewModel, resep) {
            { status: String -> viewModel.updateStatus(resep.noResep, status) }
        }
        ResepCard(resep, onClick, onStatusChange)
    }
}
