/*
 * Marks a checklist item as the pending delete target by writing it into a shared state when
 * invoked.
 */
package snr.keikopos.feature.transaksi.service_ticket

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.DiagnostikChecklistEntity

internal class DeleteItemAction(
    private val item: DiagnostikChecklistEntity,
    private val deleteTarget: MutableState<DiagnostikChecklistEntity?>,
) : () -> Unit {
    override fun invoke() {
        // Only records the target; nothing is deleted here.
        deleteTarget.value = item
    }
}
