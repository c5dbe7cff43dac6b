/*
 * Captures one journal head for a delete request by writing shared dialog state that a
 * confirmation reads.
 */
package snr.keikopos.feature.akuntansi.jurnal

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.JurnalHeadEntity

// Remembers the journal to delete and opens the delete confirmation.
internal class JurnalHapusAction(
    private val head: JurnalHeadEntity,
    private val jurnalToDeleteHead: MutableState<JurnalHeadEntity?>,
    private val showDeleteJurnalConfirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Stored before the flag is raised, so the target is already in place when the
        // confirmation opens.
        jurnalToDeleteHead.value = head
        showDeleteJurnalConfirm.value = true
    }
}
