/*
 * Draws one item of a lazy order-slot bar. The index picks an OrderSlot from items, and comparing
 * its id with selectedId chooses filled or soft styling. The slot's cart lines come from
 * cartPerMeja. Tap and close actions call back with that slot.
 */
package snr.sollero.feature.transaksi.resto.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.sollero.feature.transaksi.resto.OrderSlot
import snr.sollero.theme.NeonAqua
import snr.sollero.theme.OrangeMaterial
import snr.sollero.theme.garisLembut
import snr.sollero.theme.isianLembut

// Renders one order slot chip; take-away slots use the aqua accent, others orange.
private class OrderSlotBarItemContent(
    private val items: List<Any?>,
    private val selectedId: String?,
    private val onSelect: (OrderSlot) -> Unit,
    private val compact: Boolean,
    private val onClose: (OrderSlot) -> Unit,
    private val cartPerMeja: Map<String, List<RestoLine>>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Every entry in items must be an OrderSlot, or this cast throws ClassCastException.
        val slot = items[index] as OrderSlot
        val aktif = slot.id == selectedId
        val warna =
            if (slot.tipe == "TAKE_AWAY") NeonAqua else OrangeMaterial
        // An active slot gets a solid accent fill and a 2dp accent border. An inactive one gets
        // the isianLembut fill and a 1dp garisLembut border.
        Surface(
            modifier = Modifier
                .clickable(onClick = remember(onSelect, slot) { { onSelect(slot) } }),
            shape = MaterialTheme.shapes.medium,
            color = if (aktif) warna else warna.isianLembut(),
            border = if (aktif) {
                BorderStroke(2.dp, warna)
            } else {
                BorderStroke(1.dp, warna.garisLembut())
            },
        ) {
            // A slot id with no entry in cartPerMeja gets an empty list through orEmpty. Each
            // remembered callback is rebuilt only when its callback or the slot changes.
            OrderSlotBarCard(
                slot = slot,
                aktif = aktif,
                compact = compact,
                cart = cartPerMeja[slot.id].orEmpty(),
                onClose = remember(onClose, slot) { { onClose(slot) } },
            )
        }
    }
}
