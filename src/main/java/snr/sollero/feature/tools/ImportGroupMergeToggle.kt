/*
 * Flips isMerged on the group at the index fixed at construction; the group passed to invoke is
 * not read.
 */
package snr.sollero.feature.tools

import androidx.compose.runtime.MutableState

private class ImportGroupMergeToggle(
    private val groupsState: MutableState<List<ImportGroup>>,
    private val index: Int
) : (ImportGroup) -> Unit {
    override fun invoke(g: ImportGroup) {
        val list = groupsState.value.toMutableList()
        list[index] = list[index].copy(isMerged = !list[index].isMerged)
        // A fresh list is assigned so the state sees a new value and recomposes.
        groupsState.value = list
    }
}
