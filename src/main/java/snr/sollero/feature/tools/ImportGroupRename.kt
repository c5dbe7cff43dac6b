/*
 * Renames the group at the index fixed at construction; the group argument is ignored and the new
 * name replaces the old one.
 */
package snr.sollero.feature.tools

import androidx.compose.runtime.MutableState

private class ImportGroupRename(
    private val groupsState: MutableState<List<ImportGroup>>,
    private val index: Int
) : (ImportGroup, String) -> Unit {
    override fun invoke(g: ImportGroup, name: String) {
        val list = groupsState.value.toMutableList()
        list[index] = list[index].copy(name = name)
        // The list is copied rather than mutated so the state records a change.
        groupsState.value = list
    }
}
