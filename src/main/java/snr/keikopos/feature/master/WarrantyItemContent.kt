/*
 * Draws one lazy-list row for a warranty. It picks the warranty by index, finds its matching
 * barang in the UI state, and counts the days left to its end date. It then places the card body
 * inside a padded full-width card. The list, state, view model and both target states are fixed at
 * construction and read on every call.
 */
package snr.keikopos.feature.master

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import kotlin.time.Clock
import kotlin.time.ExperimentalTime

import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

import snr.keikopos.db.entities.WarrantyEntity
import snr.keikopos.global.CommonSurfaceCard

internal class WarrantyItemContent(
    private val items: List<WarrantyEntity>,
    private val state: WarrantyUiState,
    private val viewModel: WarrantyViewModel,
    private val klaimTargetState: MutableState<WarrantyEntity?>,
    private val deleteTargetState: MutableState<WarrantyEntity?>
) {

    @OptIn(ExperimentalTime::class)
    @Composable
    fun invoke(scope: LazyItemScope, it: Int) {
        // The index must be below items.size, or the list lookup throws.
        val w = items[it]
        // Linear search on each call; barang is null when no entry's kode equals this warranty's
        // kodeBarang.
        val barang = state.barangs.find { item -> item.kode == w.kodeBarang }

        // Today's date in the device's current time zone, read again on each recomposition.
        val today = Clock.System.now()
            .toLocalDateTime(TimeZone.currentSystemDefault()).date

        // Days left until the warranty ends; null when there is no valid end date
        val sisaHari = try {
            val selesai = w.tglSelesai?.let { LocalDate.parse(it) }
            // Whole-day difference: an end at epoch day 100 with today at 95 gives 5, and a past
            // end gives a negative count.
            if (selesai != null) selesai.toEpochDays() - today.toEpochDays() else null
        } catch (e: Exception) { null }

        val modifier = Modifier.fillMaxWidth()
        // The 4dp vertical padding spaces adjacent cards apart in the list.
        CommonSurfaceCard(modifier.padding(vertical = 4.dp)) {
            WarrantyCardBody(w, sisaHari, barang, viewModel, klaimTargetState, deleteTargetState)
        }
    }
}
