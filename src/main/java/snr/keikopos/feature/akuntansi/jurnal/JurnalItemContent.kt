/*
 * Renders one history entry of a lazy list. It casts the item at the index to JurnalHeadEntity,
 * builds four callbacks bound to that head, remembers them, and hands them to JurnalHistoryItem.
 */
package snr.keikopos.feature.akuntansi.jurnal

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import snr.keikopos.db.entities.JurnalHeadEntity

class JurnalItemContent(
    private val items: List<Any?>,
    private val onDetailRequest: (String) -> Unit,
    private val viewModel: JurnalUmumViewModel,
    private val jurnalToDeleteHead: MutableState<JurnalHeadEntity?>,
    private val showDeleteJurnalConfirm: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An item that is not a JurnalHeadEntity throws ClassCastException, so items must hold
        // only journal heads.
        val head = items[index] as JurnalHeadEntity
        val detail = remember(onDetailRequest, head) {
            JurnalHistoryDetailClick(onDetailRequest, head)
        }
        val select = remember(viewModel, head) {
            JurnalHistoryEdit(viewModel, head)
        }
        // This is keyed on head alone, so replacing either MutableState holder does not rebuild
        // this callback.
        val hapus = remember(head) {
            JurnalHapusAction(head, jurnalToDeleteHead, showDeleteJurnalConfirm)
        }
        val pulihkan = remember(viewModel, head) {
            JurnalPulihkanAction(viewModel, head)
        }
        JurnalHistoryItem(
            head = head,
            onDetailRequest = detail,
            onSelect = select,
            onHapus = hapus,
            onPulihkan = pulihkan
        )
    }
}
