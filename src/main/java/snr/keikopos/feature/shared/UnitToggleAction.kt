/*
 * Click action for a unit row. In multi-select mode it toggles the unit's id in the shared
 * selection set. Otherwise it passes the unit to onSelect and leaves the set untouched.
 */
package snr.keikopos.feature.shared

import androidx.compose.runtime.snapshots.SnapshotStateSet

import snr.keikopos.db.entities.BarangUnitEntity

internal class UnitToggleAction(
    private val multiSelect: Boolean,
    private val selectedIds: SnapshotStateSet<String>,
    private val unit: BarangUnitEntity,
    private val onSelect: (BarangUnitEntity) -> Unit,
) : () -> Unit {
    override fun invoke() {
        if (multiSelect) {
            if (selectedIds.contains(unit.id)) {
                selectedIds.remove(unit.id)
            } else {
                selectedIds.add(unit.id)
            }
        } else {
            onSelect(unit)
        }
    }
}
