/*
 * A click callback that marks one variant for delete confirmation by writing its id into the
 * shared confirm-id state.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState

import snr.keikopos.db.entities.BarangVarianEntity

internal class BarangVarianSheetDeleteRequest(
    private val varian: BarangVarianEntity,
    private val showDeleteConfirmIdState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        showDeleteConfirmIdState.value = varian.id
    }
}
