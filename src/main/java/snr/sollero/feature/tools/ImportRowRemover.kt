/*
 * Removes a row from the group at a fixed index and publishes a new list. If the row is the
 * group's parent, the whole group goes; otherwise only that variant goes.
 */
package snr.sollero.feature.tools

import androidx.compose.runtime.MutableState

private class ImportRowRemover(
    private val groupsState: MutableState<List<ImportGroup>>,
    private val index: Int
) : (ImportRow) -> Unit {
    override fun invoke(row: ImportRow) {
        val list = groupsState.value.toMutableList()
        val group = list[index]
        // Removing the parent item drops the whole group
        if (row == group.barangInduk) {
            list.removeAt(index)
        } else {
            val varian = group.varian.toMutableList()
            // Only the first equal variant is dropped, and a row with no match leaves the variants
            // as they were.
            varian.remove(row)
            list[index] = group.copy(varian = varian)
        }
        groupsState.value = list
    }
}
