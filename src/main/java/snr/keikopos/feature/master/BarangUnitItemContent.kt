/*
 * Renders one BarangUnitEntity from a list as a card. invoke looks the entity up by index and
 * wraps BarangUnitSheetContent in a themed Card. The edit id, form fields, form flag and
 * delete-confirm id are passed on unchanged, so every row writes into the same caller-owned form
 * and pending-delete state.
 */
package snr.keikopos.feature.master

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.global.style.glassCardBorder
import snr.keikopos.global.style.glassSurfaceColor
import snr.keikopos.global.style.isGlassStyle

internal class BarangUnitItemContent(
    private val items: List<BarangUnitEntity>,
    private val editId: MutableState<String?>,
    private val formBarcode: MutableState<String>,
    private val formNama: MutableState<String>,
    private val formStok: MutableState<String>,
    private val formHarga: MutableState<String>,
    private val formKodeProduksi: MutableState<String>,
    private val formLokasi: MutableState<String>,
    private val showForm: MutableState<Boolean>,
    private val showDeleteConfirmId: MutableState<String?>
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        // items[index] throws IndexOutOfBoundsException for an index outside the list, so callers
        // must pass indices below items.size.
        val unit = items[index]
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(
                containerColor = if (isGlassStyle()) glassSurfaceColor
                else MaterialTheme.colorScheme.surface
            ),
            border = glassCardBorder
        ) {
            BarangUnitSheetContent(
                unit = unit,
                editId,
                formBarcode,
                formNama,
                formStok,
                formHarga,
                formKodeProduksi,
                formLokasi,
                showForm,
                showDeleteConfirmId
            )
        }
    }
}
