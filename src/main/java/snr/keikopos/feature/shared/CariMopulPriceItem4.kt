/*
 * Shows a horizontally scrolling row of category chips, each given an icon, tint and label based
 * on the lowercased category string. All state belongs to the caller: the composable reads the
 * list and the current selection, and reports every change through callbacks. Tapping a chip
 * selects it and clears the operator list, the chosen operator, the product list and the selected
 * index. It also launches a coroutine that reloads the category list from the repository's cached
 * lookup and turns the refreshing flag on and off around that call.
 */
package snr.keikopos.feature.shared

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.FlashOn
import androidx.compose.material.icons.filled.LocalGasStation
import androidx.compose.material.icons.filled.LocalOffer
import androidx.compose.material.icons.filled.LocalPostOffice
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.SportsEsports
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.toProperCase
import snr.keikopos.shared.repository.MopulPrepaidRepository

// ─── Top Tipe Chips (horizontal scroll) ─────────────────────────
@Composable
fun TopTipeChips(
    tipeList: List<String>,
    selectedTipe: String,
    scope: CoroutineScope,
    mopulRepo: MopulPrepaidRepository,
    searchInput: String,
    selectedIndex: Int,
    onSelectTipe: (String) -> Unit,
    onSetTipeList: (List<String>) -> Unit,
    onSetIsRefreshing: (Boolean) -> Unit,
    onSetOperatorList: (List<String>) -> Unit,
    onSetSelectedOperator: (String) -> Unit,
    onSetMopulList: (List<MopulPrepaid>) -> Unit,
    onSetSelectedIndex: (Int) -> Unit,
) {
    LazyRow(
        contentPadding = PaddingValues(horizontal = 8.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // Entries must stay distinct after lowercasing, because LazyRow requires unique keys.
        // "PLN" and "pln" would collide. The key also keeps each chip's remembered interaction
        // source tied to its category when the list changes.
        items(tipeList, key = { it.lowercase() }) { tipe ->
            val interaction = remember { MutableInteractionSource() }

            // Matching ignores case, so "PLN" gets FlashOn with the primary colour. Any value not
            // listed, including "pascabayar", falls back to LocalOffer tinted onSurfaceVariant.
            val (icon, color) = when (tipe.lowercase()) {
                "pulsa" -> Icons.Default.Phone to MaterialTheme.colorScheme.primary
                "data" -> Icons.Default.Wifi to MaterialTheme.colorScheme.tertiary
                "game" -> Icons.Default.SportsEsports to MaterialTheme.colorScheme.primary
                "pln" -> Icons.Default.FlashOn to MaterialTheme.colorScheme.primary
                "etoll" -> Icons.Default.AccountBalanceWallet to MaterialTheme.colorScheme.tertiary
                "pgn" -> Icons.Default.LocalGasStation to MaterialTheme.colorScheme.tertiary
                "voucher" -> Icons.Default.LocalOffer to MaterialTheme.colorScheme.primary
                "ematerai" -> Icons.Default.LocalPostOffice to MaterialTheme.colorScheme.secondary
                else -> Icons.Default.LocalOffer to MaterialTheme.colorScheme.onSurfaceVariant
            }

            // The label is chosen separately from the icon. For example, "etoll" shows as
            // "e-Money", and "pascabayar" gets its own label while keeping the fallback icon.
            val label = when (tipe.lowercase()) {
                "pascabayar" -> "Pasca Bayar"
                "pgn" -> "PGN"
                "pln" -> "PLN"
                "etoll" -> "e-Money"
                "ematerai" -> "e-Materai"
                else -> tipe.toProperCase()
            }
            Column(
                modifier = Modifier
                    .widthIn(min = 72.dp)
                    .clickable(interactionSource = interaction, indication = null) {
                        // The selection callback runs before the coroutine is launched. The four
                        // resets below also run in this handler without waiting for the repository
                        // call.
                        onSelectTipe(tipe)
                        scope.launch {
                            onSetIsRefreshing(true)
                            // An empty search input is sent as "Aktif". Calling async and then
                            // await at once just suspends until the cached lookup returns. If the
                            // lookup throws, the line that clears the refreshing flag is never
                            // reached.
                            onSetTipeList(scope.async { mopulRepo.getTipeMopulCached(searchInput.ifEmpty { "Aktif" }) }.await())
                            onSetIsRefreshing(false)
                        }
                        // These calls clear the operator and product state left from the previous
                        // category. An index of -1 stands for no product selected.
                        onSetOperatorList(emptyList())
                        onSetSelectedOperator("")
                        onSetMopulList(emptyList())
                        onSetSelectedIndex(-1)
                    }, horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The icon sits inside a 40dp circle filled with the category colour at 15% alpha.
                // The 24dp icon itself is tinted with the full colour.
                Surface(
                    modifier = Modifier.size(40.dp),
                    shape = CircleShape,
                    color = color.copy(alpha = 0.15f)
                ) {
                    Box(contentAlignment = Alignment.Center) {
                        // The label doubles as the icon's content description.
                        Icon(icon, label, tint = color, modifier = Modifier.size(24.dp))
                    }
                }

                Spacer(modifier = Modifier.height(6.dp))

                // BadgeBox dengan opacity untuk chip non-selected
                val isSelected = selectedTipe == tipe
                // Selection uses exact string equality, not lowercased comparison. The selected
                // chip gets the full colour with onPrimary text, while the others use 60% alpha
                // with onSurface text.
                val containerColor = if (isSelected) color else color.copy(alpha = 0.6f)
                val textColor =
                    if (isSelected) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface

                BadgeBox(text = label, containerColor = containerColor, textColor = textColor)
            }
        }
    }
}
