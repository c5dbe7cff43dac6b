/*
 * Builds the portrait layout pieces of the sales screen: top-bar action buttons, the main input
 * column, and a bottom summary bar. Each composable only reads values from PenjualanState and
 * sends user actions either to PenjualanViewModel methods or to callbacks the caller supplies. The
 * focus requesters are created by the caller and passed in, so the caller can move focus between
 * fields.
 */
package snr.sollero.feature.transaksi.penjualan

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.sollero.feature.transaksi.penjualan.ui.CartList
import snr.sollero.global.CommonCompactButton
import snr.sollero.global.CommonCompactOutlinedButton
import snr.sollero.global.CommonCompactOutlinedInput
import snr.sollero.global.CommonExpandableCard
import snr.sollero.global.CommonExposedDropdown
import snr.sollero.global.formatCurrency

/**
 * Emits its buttons with no wrapping layout, so they follow the arrangement of whatever container
 * the caller places them in.
 */
@Composable
fun PenjualanPortraitActions(
    showPpobPanel: Boolean,
    onShowPpobSheet: () -> Unit,
    onOpenFindBarang: () -> Unit,
    onToggleHistory: () -> Unit,
    showHistory: Boolean = false
) {
    // When showPpobPanel is false the PPOB button is left out entirely, not disabled.
    if (showPpobPanel) {
        IconButton(onClick = onShowPpobSheet) {
            Icon(Icons.Default.ShoppingCart, contentDescription = "PPOB")
        }
    }

    IconButton(onClick = onOpenFindBarang) {
        // A null contentDescription gives this search button no accessibility label.
        Icon(Icons.Default.Search, null)
    }

    // Both branches call the same onToggleHistory, so the caller owns the showHistory flag and
    // must flip it. While history is shown, the filled INPUT button appears; otherwise the
    // outlined RIWAYAT button does.
    if (showHistory) {
        CommonCompactButton("INPUT", onToggleHistory, icon = Icons.Default.Add)
    } else {
        CommonCompactOutlinedButton("RIWAYAT", onToggleHistory, icon = Icons.AutoMirrored.Filled.List)
    }
}

/**
 * Only customerFocusRequester is attached in this composable; the other requesters go to
 * TransactionInputSection.
 */
@Composable
fun PenjualanPortraitContent(
    state: PenjualanState,
    viewModel: PenjualanViewModel,
    kodeFocusRequester: FocusRequester,
    qtyFocusRequester: FocusRequester,
    hargaFocusRequester: FocusRequester,
    discFocusRequester: FocusRequester,
    satuanFocusRequester: FocusRequester,
    customerFocusRequester: FocusRequester,
    cashFocusRequester: FocusRequester,
    onShowScanner: () -> Unit,
    onShowCustomerScanner: () -> Unit
) {
    Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
        // The location picker appears only when there are at least two options, because with zero
        // or one there is nothing to choose.
        if (state.availableLokasi.size > 1) {
            CommonExposedDropdown(
                label = "Lokasi",
                options = state.availableLokasi,
                selected = state.selectedLokasi,
                onSelectedChange = viewModel::onLokasiChange,
                modifier = Modifier.fillMaxWidth()
            )
            // This spacer sits inside the if, so the gap disappears together with the dropdown.
            Spacer(modifier = Modifier.height(12.dp))
        }

        // The title shows customerNama even while the card is collapsed. The expanded flag lives
        // in state and is flipped through the view model, so it is kept across recompositions.
        CommonExpandableCard(
            title = "Pelanggan: ${state.customerNama}",
            isExpanded = state.isCustomerInfoExpanded,
            onExpandToggle = { viewModel.toggleCustomerInfo() },
            trailingContent = {
                IconButton(
                    onClick = { viewModel.openSheet(SheetType.CUSTOMER) },
                    modifier = Modifier.size(24.dp)
                ) {
                    Icon(
                        Icons.AutoMirrored.Filled.List,
                        contentDescription = "Cari",
                        modifier = Modifier.size(16.dp)
                    )
                }
            }
        ) {
            Column {
                // Each keystroke is sent to onCustomerKodeChange, and the field shows whatever
                // customerKode the state holds afterwards.
                CommonCompactOutlinedInput(
                    value = state.customerKode,
                    onValueChange = viewModel::onCustomerKodeChange,
                    label = "Kode Pelanggan",
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(customerFocusRequester),
                    trailingIcon = {
                        Row {
                            // Customer scanning uses its own callback, separate from the
                            // onShowScanner passed down for item codes.
                            IconButton(onClick = onShowCustomerScanner) {
                                Icon(Icons.Default.Search, contentDescription = "Scan")
                            }
                            // The reset icon is tinted with the theme error colour at 0.6 alpha so
                            // it stands out as a clearing action.
                            IconButton(onClick = viewModel::clearCustomer) {
                                Icon(
                                    Icons.Default.Close,
                                    contentDescription = "Reset",
                                    tint = MaterialTheme.colorScheme.error.copy(alpha = 0.6f)
                                )
                            }
                        }
                    }
                )
            }
        }

        Spacer(modifier = Modifier.height(12.dp))

        // isLandscape is fixed to false here, and all remaining input focus requesters are
        // forwarded.
        TransactionInputSection(
            state = state,
            viewModel = viewModel,
            isLandscape = false,
            kodeFocusRequester = kodeFocusRequester,
            qtyFocusRequester = qtyFocusRequester,
            hargaFocusRequester = hargaFocusRequester,
            discFocusRequester = discFocusRequester,
            satuanFocusRequester = satuanFocusRequester,
            cashFocusRequester = cashFocusRequester,
            onShowScanner = onShowScanner
        )
        Spacer(modifier = Modifier.height(20.dp))
        // fillMaxSize gives the cart list all the height left in the column after the fields above
        // it. Remove and edit actions go straight to the view model.
        CartList(
            items = state.cartItems,
            onRemove = viewModel::removeCartItem,
            onEdit = viewModel::openEditItem,
            modifier = Modifier.fillMaxSize()
        )
    }
}

/**
 * Shows the grand total next to the save button; state.isSaving is passed as isLoading so the
 * button shows a loading state during a save.
 */
@Composable
fun StickySummary(
    state: PenjualanState,
    onSimpanClick: () -> Unit
) {
    // The 8.dp shadow lifts the bar visually above the content it sits over.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        color = MaterialTheme.colorScheme.surface,
        shadowElevation = 8.dp
    ) {
        Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) gives the total column only the width the button leaves, so a long
                // amount narrows the text column instead of squeezing the button.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        "GRAND TOTAL",
                        style = MaterialTheme.typography.labelLarge,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    // grandTotal is shown through formatCurrency instead of as a raw number.
                    Text(
                        formatCurrency(state.grandTotal),
                        style = MaterialTheme.typography.headlineMedium,
                        fontWeight = FontWeight.ExtraBold,
                        color = MaterialTheme.colorScheme.primary
                    )
                }
                Spacer(modifier = Modifier.width(16.dp))
                // A fixed 52.dp height and a minimum width of 140.dp keep the save button a large
                // tap target.
                CommonCompactButton(
                    text = "SIMPAN",
                    onClick = onSimpanClick,
                    modifier = Modifier
                        .height(52.dp)
                        .widthIn(min = 140.dp),
                    isLoading = state.isSaving
                )
            }
        }
    }
}
