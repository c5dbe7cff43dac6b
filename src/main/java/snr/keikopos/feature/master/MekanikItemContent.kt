/*
 * Adds one card per mekanik to a lazy list, with the caller supplying each card's body. Tapping a
 * card calls openEdit on the view model with that card's mekanik, so any card the caller draws
 * leads to the same edit path.
 */
package snr.keikopos.feature.master

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import snr.keikopos.db.entities.MekanikEntity
import snr.keikopos.global.CommonSurfaceCard

// One clickable card per mekanik; clicking the card opens the edit form
internal fun LazyListScope.mekanikItems(
    items: List<MekanikEntity>,
    key: (MekanikEntity) -> Any,
    viewModel: MekanikViewModel,
    cardContent: @Composable (MekanikEntity) -> Unit,
) {
    // The caller's key function must return a unique value for each mekanik, because lazy lists
    // reject duplicate keys.
    items(items, key = key) { m ->
        CommonSurfaceCard(
            modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
            onClick = { viewModel.openEdit(m) },
        ) {
            cardContent(m)
        }
    }
}
