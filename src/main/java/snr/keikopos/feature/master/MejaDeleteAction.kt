/*
 * Marks the given table as the pending delete target and raises the confirmation flag; the actual
 * deletion is left to whatever observes these two shared states.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.MejaEntity

class MejaDeleteAction(
    private val meja: MejaEntity,
    private val deleteTarget: MutableState<MejaEntity?>,
    private val showDeleteConfirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        deleteTarget.value = meja
        showDeleteConfirm.value = true
    }
}
