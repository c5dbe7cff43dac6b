/*
 * Lays out the landscape sales screen as a header strip of shortcut chips plus customer name, and
 * a body of up to three columns: an optional PPOB panel, the item input with cart, and the
 * customer and payment column. Neither composable holds state of its own. Every value is read from
 * PenjualanState, and every click either calls a PenjualanViewModel method or moves focus through
 * a FocusRequester. The caller owns those requesters and passes the same instances to both
 * functions, so a header shortcut can focus a field built in the body or in the sections it calls.
 */
package snr.sollero.feature.transaksi.penjualan

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import snr.sollero.feature.transaksi.penjualan.ui.CartList
import snr.sollero.global.BadgeBox
import snr.sollero.global.CommonCompactOutlinedInput
import snr.sollero.global.CommonExpandableCard
import snr.sollero.global.CommonExposedDropdown
import snr.sollero.global.CommonSurfaceCard
import snr.sollero.global.CommonUiDimens
import snr.sollero.global.formatCurrency

// ==========================================
// LANDSCAPE LAYOUT COMPOSABLE
// ==========================================

/**
 * Composable action bar untuk landscape layout - menampilkan shortcut keyboard
 * dan info pelanggan di header.
 */
@Composable
fun PenjualanLandscapeActions(
    state: PenjualanState,
    viewModel: PenjualanViewModel,
    discAkhirFocusRequester: FocusRequester,
    cashFocusRequester: FocusRequester,
    noHpFocusRequester: FocusRequester
) {
    // The chip Row, the divider and the customer name are all emitted at the top level of this
    // function. How they line up depends on the layout the caller places this composable in.
    Row(
        modifier = Modifier.padding(end = 16.dp), 
        horizontalArrangement = Arrangement.spacedBy(12.dp), 
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Each entry pairs a Triple of key text, caption and badge color with the lambda run on
        // click. The key text is only displayed here, and this code does not listen for the key
        // itself. F3 and Num+ both call openEditTopItem. F11, F12 and Ctrl+P only move focus and
        // never call the view model. The list is rebuilt on every recomposition because its colors
        // are read from MaterialTheme.
        listOf(
            Triple("F1", "Riwayat", MaterialTheme.colorScheme.primary) to { viewModel.toggleHistory() },
            Triple("F2", "Batal", MaterialTheme.colorScheme.error) to { viewModel.confirmCancel(false) },
            Triple("F3", "Ubah", MaterialTheme.colorScheme.secondary) to { viewModel.openEditTopItem() },
            Triple("F4", "Pelanggan", MaterialTheme.colorScheme.primary) to { viewModel.openFindCustomer() },
            Triple("F5", "Cari", MaterialTheme.colorScheme.tertiary) to { viewModel.openFindBarang() },
            Triple("F9", "Daftar Pending", MaterialTheme.colorScheme.primary) to { viewModel.openPendingList() },
            Triple("F10", "Pending", MaterialTheme.colorScheme.secondary) to { viewModel.savePendingTransaction() },
            Triple("F11", "Disc Akhir", MaterialTheme.colorScheme.tertiary) to { discAkhirFocusRequester.requestFocus() },
            Triple("F12", "Bayar", Color(0xFF41D39B)) to { cashFocusRequester.requestFocus() },
            Triple("Num+", "Edit Item", MaterialTheme.colorScheme.primary) to { viewModel.openEditTopItem() },
            Triple("Ctrl+P", "Nomor HP", MaterialTheme.colorScheme.secondary) to { runCatching { noHpFocusRequester.requestFocus() } }
        ).forEach { (info, action) ->
            val (key, label, color) = info
            // The clip comes before clickable so the ripple stays inside the extraSmall shape. The
            // padding comes after clickable, so the 4dp gap is part of the touch area.
            Row(
                modifier = Modifier
                    .clip(MaterialTheme.shapes.extraSmall)
                    .clickable { action() }
                    .padding(4.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // BadgeBox receives the entry's key text and color; the caption follows after a
                // 4dp spacer.
                BadgeBox(key, color)
                Spacer(Modifier.size(4.dp))
                Text(
                    text = label,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium
                )
            }
        }
    }
    // The divider is capped at 24dp tall, and its horizontal padding separates the chips from the
    // customer name.
    VerticalDivider(modifier = Modifier.height(24.dp).padding(horizontal = 8.dp), color = MaterialTheme.colorScheme.outlineVariant)
    // The name is shown exactly as held in state, with no fallback for an empty value.
    Text(
        text = state.customerNama,
        color = MaterialTheme.colorScheme.primary,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.labelLarge
    )
}

/**
 * Main composable konten landscape layout dengan 3-column layout.
 * Termasuk logic dynamic weighting untuk expand/collapse panel PPOB.
 */
@Composable
fun PenjualanLandscapeContent(
    state: PenjualanState,
    viewModel: PenjualanViewModel,
    isDesktop: Boolean,
    showPpobPanel: Boolean,
    serviceTFV: TextFieldValue,
    onServiceTFVChange: (TextFieldValue) -> Unit,
    // Focus Requesters
    kodeFocusRequester: FocusRequester,
    qtyFocusRequester: FocusRequester,
    hargaFocusRequester: FocusRequester,
    discFocusRequester: FocusRequester,
    satuanFocusRequester: FocusRequester,
    customerFocusRequester: FocusRequester,
    discAkhirFocusRequester: FocusRequester,
    noHpFocusRequester: FocusRequester,
    cardFocusRequester: FocusRequester,
    bankFocusRequester: FocusRequester,
    noKartuFocusRequester: FocusRequester,
    cashFocusRequester: FocusRequester,
    simpanFocusRequester: FocusRequester,
    cetakFocusRequester: FocusRequester,
    pendingFocusRequester: FocusRequester,
    onShowScanner: () -> Unit,
    onShowCustomerScanner: () -> Unit
) {
    // This is just the negation of isPpobExpanded. When it is true, the PPOB card becomes a fixed
    // 56dp strip instead of taking a weighted share of the width.
    val isPpobCollapsedNarrow = !state.isPpobExpanded

    // The PPOB card is weighted 1.1 when expanded and the right column is always weighted 1. With
    // the panel shown and expanded, the split is 1.1 : 2 : 1, so the middle gets 2/4.1, about 49%
    // of the weighted width. When the panel is collapsed, the 56dp strip is taken out first and
    // the rest splits 3 : 1, giving the middle 75%. The split is the same 3 : 1 when the panel is
    // hidden.
    val middleWeight = if (showPpobPanel) {
        if (isPpobCollapsedNarrow) 3f else 2f
    } else 3f

    // fillMaxSize gives the Row a bounded height, which lets the weighted cart list and the
    // fillMaxHeight columns below stretch to the full screen height.
    Row(
        modifier = Modifier.fillMaxSize().padding(CommonUiDimens.spacingMd),
        horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd),
        verticalAlignment = Alignment.Top
    ) {
        // When showPpobPanel is false, neither the card nor PpobContent is composed. In that case
        // noHpFocusRequester is not handed on from here.
        if (showPpobPanel) {
            // 1. KIRI: PPOB / UTILITAS
            CommonExpandableCard(
                title = if (isPpobCollapsedNarrow) "" else "Utilitas / PPOB",
                modifier = if (isPpobCollapsedNarrow) {
                    // A fixed width takes this card out of the weight distribution, so the middle
                    // and right columns share all the remaining width.
                    Modifier.width(56.dp).fillMaxHeight()
                } else {
                    // Weight 1.1 makes the expanded panel slightly wider than the right-hand
                    // column, which has weight 1.
                    Modifier.weight(1.1f).fillMaxHeight()
                },
                expanded = state.isPpobExpanded,
                onToggle = { viewModel.togglePpobExpanded() },
                containerColor = MaterialTheme.colorScheme.surfaceVariant,
                contentColor = MaterialTheme.colorScheme.onSurfaceVariant,
                isCollapsed = isPpobCollapsedNarrow
            ) {
                // serviceTFV and its change callback are owned by the caller and only passed
                // through. The noHp requester given here is the same one the Ctrl+P chip focuses.
                PpobContent(
                    state = state,
                    viewModel = viewModel,
                    serviceTFV = serviceTFV,
                    onServiceTFVChange = onServiceTFVChange,
                    noHpFocusRequester = noHpFocusRequester
                )
            }
        }

        // 2. TENGAH: INPUT TRANSAKSI & CART LIST
        Column(
            modifier = Modifier.weight(middleWeight),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // SELECTOR LOKASI GUDANG (Hanya jika > 1 lokasi)
            if (state.availableLokasi.size > 1) {
                // The dropdown has weight 1 and the spacer weight 2, so the selector takes about a
                // third of the column width minus the spacingSm gap. The row is omitted entirely
                // when there are zero or one locations.
                Row(
                    modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The chosen option is sent straight to viewModel.onLokasiChange. The dropdown
                    // only displays state.selectedLokasi and keeps no selection of its own.
                    CommonExposedDropdown(
                        selected = state.selectedLokasi,
                        label = "Lokasi Gudang",
                        options = state.availableLokasi,
                        onSelected = viewModel::onLokasiChange,
                        modifier = Modifier.weight(1f)
                    )
                    Spacer(Modifier.weight(2f))
                }
            }

            // isLandscape = true is passed to the shared input section. The cash requester given
            // here is the same instance passed to MobilePaymentSection below and focused by the
            // F12 chip.
            TransactionInputSection(
                state = state,
                viewModel = viewModel,
                isLandscape = true,
                kodeFocusRequester = kodeFocusRequester,
                qtyFocusRequester = qtyFocusRequester,
                hargaFocusRequester = hargaFocusRequester,
                discFocusRequester = discFocusRequester,
                satuanFocusRequester = satuanFocusRequester,
                cashFocusRequester = cashFocusRequester,
                onShowScanner = onShowScanner
            )
            // This fixed gap separates the input section from the cart list.
            Spacer(Modifier.height(CommonUiDimens.spacingMd))
            // weight(1f) lets the cart list take whatever height remains below the optional
            // location row, the input section and the spacer. Remove and edit go directly to view
            // model methods by reference.
            CartList(
                items = state.cartItems,
                onRemove = viewModel::removeCartItem,
                onEdit = viewModel::openEditItem,
                modifier = Modifier.weight(1f)
            )
        }

        // 3. KANAN: INFO PELANGGAN & PEMBAYARAN
        Column(
            modifier = Modifier.weight(1f).fillMaxHeight(),
            verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm),
            horizontalAlignment = Alignment.Start
        ) {
            // The close action calls clearCustomerSelection, which is a separate path from editing
            // the code field below.
            CommonExpandableCard(
                title = "Pelanggan (F4)",
                expanded = state.isCustomerInfoExpanded,
                onToggle = { viewModel.toggleCustomerInfo() },
                containerColor = MaterialTheme.colorScheme.surfaceVariant,
                contentColor = MaterialTheme.colorScheme.onSurfaceVariant,
                actions = {
                    IconButton(onClick = viewModel::clearCustomerSelection, modifier = Modifier.size(24.dp)) {
                        Icon(Icons.Default.Close, "Reset", modifier = Modifier.size(16.dp))
                    }
                },
                content = {
                    // Content Pelanggan
                    Column {
                        // Pressing the IME Search action calls addCustomerFromKodeInput. Each time
                        // the field gains focus, Customer is reported to the view model as the
                        // current focus target.
                        CommonCompactOutlinedInput(
                            value = state.customerKode,
                            onValueChange = viewModel::onCustomerKodeChange,
                            label = "Kode Pelanggan (F4)",
                            modifier = Modifier.fillMaxWidth().focusRequester(customerFocusRequester),
                            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                            keyboardActions = KeyboardActions(onSearch = { viewModel.addCustomerFromKodeInput() }),
                            leadingIcon = { Icon(Icons.Default.Person, null, modifier = Modifier.size(16.dp)) },
                            onFocusChanged = { if (it.isFocused) viewModel.updateFocusTarget(PenjualanState.FocusTarget.Customer) },
                            trailingIcon = {
                                Row(verticalAlignment = Alignment.Top) {
                                    // The camera button only calls the caller's
                                    // onShowCustomerScanner; scanning itself happens outside this
                                    // file.
                                    IconButton(onClick = onShowCustomerScanner) {
                                        Icon(Icons.Default.CameraAlt, "Scan", tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(16.dp))
                                    }
                                    // This search button calls the same view model method as the
                                    // F4 chip in the header.
                                    IconButton(onClick = viewModel::openFindCustomer) {
                                        Icon(
                                            imageVector = Icons.Default.Search,
                                            contentDescription = "Search",
                                            tint = MaterialTheme.colorScheme.primary,
                                            modifier = Modifier.size(16.dp)
                                        )
                                    }
                                }
                            }
                        )
                        // The name and balance rows below read the same state fields that the
                        // header's customer label uses.
                        Spacer(Modifier.height(8.dp))
                        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                            Text(text = "Nama", style = MaterialTheme.typography.labelMedium)
                            Text(text = state.customerNama, color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
                        }
                        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                            Text(text = "Saldo Piutang", style = MaterialTheme.typography.labelMedium)
                            // The balance turns Color.Red only when it is strictly above zero. A
                            // balance of 0 or less uses the normal onSurface color.
                            Text(
                                text = state.customerSaldo.formatCurrency(),
                                color = if (state.customerSaldo > 0) Color.Red else MaterialTheme.colorScheme.onSurface,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }
            )

            // BOX RINGKASAN TOTAL & PEMBAYARAN
            CommonSurfaceCard(
                modifier = Modifier.fillMaxWidth().weight(1f).padding(8.dp)
            ) {
                // The shared payment section is reused with renamed parameters.
                // discAkhirFocusRequester goes in as the discount requester, which is why the F11
                // chip focuses it. Simpan maps to save, cetak to print and pending to clear. The
                // surrounding card's weight(1f) gives this section all the height left below the
                // customer card.
                MobilePaymentSection(
                    state = state,
                    viewModel = viewModel,
                    isDesktop = isDesktop,
                    discountFocusRequester = discAkhirFocusRequester,
                    bankFocusRequester = bankFocusRequester,
                    noKartuFocusRequester = noKartuFocusRequester,
                    cardFocusRequester = cardFocusRequester,
                    cashFocusRequester = cashFocusRequester,
                    saveFocusRequester = simpanFocusRequester,
                    printFocusRequester = cetakFocusRequester,
                    clearFocusRequester = pendingFocusRequester
                )
            }
        }
    }
}
