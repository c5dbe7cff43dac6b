/*
 * Renders one grid cell from a list of MejaEntity items: it takes the item at the given index,
 * picks a status color from its status string, and shows a clickable card. The shared MutableState
 * holders are passed on by role: the form and edit holders go to MejaEditAction, which becomes the
 * card's click handler, and the delete holders go to MejaStatusCardContent inside the card. It is
 * called from a lazy grid item lambda, and index must lie within items.
 */
package snr.keikopos.feature.master

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import snr.keikopos.db.entities.MejaEntity
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.theme.errorSoft
import snr.keikopos.theme.neonAqua
import snr.keikopos.theme.orangeMaterial
import snr.keikopos.theme.successSoft

public class MejaItemContent(
    private val items: List<MejaEntity?>,
    private val editItem: MutableState<MejaEntity?>,
    private val formNomor: MutableState<String>,
    private val formNama: MutableState<String>,
    private val formKapasitas: MutableState<String>,
    private val formLokasi: MutableState<String>,
    private val showForm: MutableState<Boolean>,
    private val deleteTarget: MutableState<MejaEntity?>,
    private val showDeleteConfirm: MutableState<Boolean>,
) {
    @Composable
    public operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // A null entry at this index makes the !! below throw, so callers must pass only non-null
        // items.
        val meja = items[index]
        // Matching is exact and case-sensitive, so "kosong" or any unlisted status falls to
        // neonAqua.
        val statusColor = when (meja!!.status) {
            "KOSONG"    -> successSoft
            "TERISI"    -> errorSoft
            "RESERVASI" -> orangeMaterial
            else        -> neonAqua
        }
        CommonSurfaceCard(
            modifier = Modifier.fillMaxWidth(),
            // The click action is kept across recompositions for the same table
            onClick = remember(meja) {
                MejaEditAction(
                    meja = meja,
                    editItem = editItem,
                    formNomor = formNomor,
                    formNama = formNama,
                    formKapasitas = formKapasitas,
                    formLokasi = formLokasi,
                    showForm = showForm,
                )
            }
        ) {
            MejaStatusCardContent(
                meja = meja,
                statusColor = statusColor,
                deleteTarget = deleteTarget,
                showDeleteConfirm = showDeleteConfirm
            )
        }
    }
}
