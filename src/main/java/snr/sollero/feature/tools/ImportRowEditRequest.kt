/*
 * Stores each row it receives in editingRowState, replacing any row held before.
 */
package snr.sollero.feature.tools

import androidx.compose.runtime.MutableState

private class ImportRowEditRequest(
    private val editingRowState: MutableState<ImportRow?>
) : (ImportRow) -> Unit {
    override fun invoke(row: ImportRow) {
        editingRowState.value = row
    }
}
