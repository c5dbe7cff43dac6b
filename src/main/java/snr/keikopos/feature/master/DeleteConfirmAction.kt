/*
 * Click callback that records this unit's id as the pending delete confirmation in the shared
 * state.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.BarangUnitEntity

internal class DeleteConfirmAction(
    private val unit: BarangUnitEntity,
    private val showDeleteConfirmId: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        setDeleteConfirmId(showDeleteConfirmId, unit.id)
    }
}
