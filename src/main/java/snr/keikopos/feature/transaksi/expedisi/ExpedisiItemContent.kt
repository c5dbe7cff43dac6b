/*
 * Renders one row of a lazy list of expedisi entries by taking the entry at the given index and
 * reading its balance from the shared hutangBalance map. It passes both, along with the edit and
 * dialog state holders, into ExpedisiCardContent inside a full-width card, so the card and this
 * object's owner share the same MutableState instances.
 */
package snr.keikopos.feature.transaksi.expedisi

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import snr.keikopos.db.entities.ExpedisiEntity
import snr.keikopos.global.CommonSurfaceCard

internal class ExpedisiItemContent(val items: List<ExpedisiEntity>,val hutangBalance: MutableState<Map<String, Double>>,val isEdit: MutableState<Boolean>,val editItem: MutableState<ExpedisiEntity?>,val showFormDialog: MutableState<Boolean>,val showBayarDialog: MutableState<ExpedisiEntity?>,val showHistoryItem: MutableState<ExpedisiEntity?>,val showDeleteConfirmId: MutableState<String?>,) {
    /**
     * index must be a valid position in items, otherwise the list lookup throws.
     */
    @Composable operator fun invoke(scope: LazyItemScope, index: Int) { val item = items[index]
        // An id missing from the balance map shows as 0.0 rather than null.
        val balance = readHutangBalance(hutangBalance)[item.id] ?: 0.0
        CommonSurfaceCard(
        modifier = Modifier.fillMaxWidth(),
    ) { ExpedisiCardContent(
        expedisi = item,
        balance = balance,
        isEdit = isEdit,
        editItem = editItem,
        showFormDialog = showFormDialog,
        showBayarDialog = showBayarDialog,
        showHistoryItem = showHistoryItem,
        showDeleteConfirmId = showDeleteConfirmId,
    ) } } }
