/*
 * Renders one lazy-list row per import group: the item at the row index is cast to ImportGroup and
 * passed to GroupCard, along with callback objects bound to the shared groups and editing-row
 * states.
 */
package snr.keikopos.feature.tools

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class ImportGroupItemContent(
    private val items: List<Any?>,
    private val generatedKodes: List<String?>,
    private val groupsState: MutableState<Any?>,
    private val editingRowState: MutableState<Any?>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val group = items[index] as ImportGroup
        // Remembering these callbacks keyed on the index rebuilds them when the row index changes;
        // the editing toggle needs no index, so it is created once.
        val onNameChanged = remember(index) { GroupNameChanged(groupsState, index) }
        val onCountChanged = remember(index) { GroupCountChanged(groupsState, index) }
        val onEditingToggle = remember { EditingRowToggled(editingRowState) }
        val onItemChanged = remember(index) { GroupItemChanged(groupsState, index) }
        // A null or missing entry gives an empty code.
        val code = generatedKodes.getOrNull(index).orEmpty()
        GroupCard(
            group = group,
            onNameChanged = onNameChanged,
            onCountChanged = onCountChanged,
            onEditingToggle = onEditingToggle,
            onItemChanged = onItemChanged,
            generatedKode = code
        )
    }
}
