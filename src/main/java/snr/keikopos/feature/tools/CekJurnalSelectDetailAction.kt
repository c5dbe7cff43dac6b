/*
 * When invoked, marks one JurnalDetailEntity as the detail being edited. It then seeds the edited
 * kode and nama states with that detail's current kodeAkun and namaAkun, so editing starts from
 * the stored values.
 */
package snr.keikopos.feature.tools

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.JurnalDetailEntity

data class CekJurnalSelectDetailAction(
    private val detail: JurnalDetailEntity,
    private val editingDetailIdState: MutableState<String?>,
    private val editedKodeAkunState: MutableState<String>,
    private val editedNamaAkunState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        setEditingDetailId(editingDetailIdState, id = detail.id)
        setEditedKodeAkun(editedKodeAkunState, value = detail.kodeAkun)
        setEditedNamaAkun(editedNamaAkunState, value = detail.namaAkun)
    }
}
