/*
 * Renders one journal head row inside a lazy list. It looks up the entity by index and builds a
 * click handler. On click, the handler stores that head in the shared selected-head state. It then
 * asks the view model to load the head's details, passing a JurnalDetailsHandler that wraps the
 * detail-list and show-detail states.
 */
package snr.keikopos.feature.akuntansi.jurnal

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import snr.keikopos.db.entities.JurnalDetailEntity
import snr.keikopos.db.entities.JurnalHeadEntity

@Suppress("UNCHECKED_CAST")
private class JurnalReportItemContent(
    private val items: List<Any>,
    private val viewModel: JurnalViewModel,
    private val selectedHead: MutableState<JurnalHeadEntity?>,
    private val selectedDetails: MutableState<List<JurnalDetailEntity>>,
    private val showDetail: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Every entry in items must be a JurnalHeadEntity; any other type throws
        // ClassCastException here.
        val head = items[index] as JurnalHeadEntity
        // Click handler is recreated only when the row's head or the view model changes
        val onClick = remember(head, viewModel) {
            {
                // The head is marked selected before the detail load is requested.
                selectedHead.value = head
                viewModel.loadDetails(head.id, JurnalDetailsHandler(selectedDetails, showDetail))
            }
        }
        JurnalHeadRow(head, onClick)
    }
}
