/*
 * Checkbox change handler that adds the unit's id to the shared selection set when checked and
 * removes it when unchecked; repeated adds or removes leave the set unchanged.
 */
package snr.keikopos.feature.shared

import androidx.compose.runtime.snapshots.SnapshotStateSet

import snr.keikopos.db.entities.BarangUnitEntity

internal class UnitCheckChange(
    private val selectedIds: SnapshotStateSet<String>,
    private val unit: BarangUnitEntity,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        if (checked) {
            selectedIds.add(unit.id)
        } else {
            selectedIds.remove(unit.id)
        }
    }
}
