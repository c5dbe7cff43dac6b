/*
 * Renders one variant row of a lazy list as a card wired to the sheet's shared form and delete
 * states. The class holds the item list and the state holders. The list calls invoke once per
 * index with its item scope. invoke picks the variant at that index and hands it, with every state
 * holder, to BarangVarianSheetCard inside a styled Card.
 */
package snr.keikopos.feature.master

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.global.style.getGlassCardBorder
import snr.keikopos.global.style.getGlassSurfaceColor
import snr.keikopos.global.style.isGlassStyle

class BarangVarianSheetItem(
    private val items: List<BarangVarianEntity>,
    private val editIdState: MutableState<String>,
    private val formAtribut1State: MutableState<String>,
    private val formNilai1State: MutableState<String>,
    private val formAtribut2State: MutableState<String>,
    private val formNilai2State: MutableState<String>,
    private val formBarcodeState: MutableState<String>,
    private val formHargaState: MutableState<String>,
    private val formStokState: MutableState<String>,
    private val showFormState: MutableState<Boolean>,
    private val showDeleteConfirmIdState: MutableState<String>
) {
    @Composable
    fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        with(scope) {
            // The index must be within items; an index out of range throws
            // IndexOutOfBoundsException.
            val varian = items[index]
            // The container colour follows the glass style when isGlassStyle() is true and
            // otherwise uses the theme surface; the border always comes from getGlassCardBorder().
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(8.dp),
                colors = CardDefaults.cardColors(
                    containerColor = if (isGlassStyle()) getGlassSurfaceColor() else MaterialTheme.colorScheme.surface
                ),
                border = getGlassCardBorder()
            ) {
                // Every row receives the same state holders, so a write from any row changes the
                // state seen by the whole sheet.
                BarangVarianSheetCard(
                    varian = varian,
                    editIdState = editIdState,
                    formAtribut1State = formAtribut1State,
                    formNilai1State = formNilai1State,
                    formAtribut2State = formAtribut2State,
                    formNilai2State = formNilai2State,
                    formBarcodeState = formBarcodeState,
                    formHargaState = formHargaState,
                    formStokState = formStokState,
                    showFormState = showFormState,
                    showDeleteConfirmIdState = showDeleteConfirmIdState
                )
            }
        }
    }
}
