/*
 * Renders the item-entry area of a sales screen: an optional location picker, a code or barcode
 * field, a unit picker, quantity and price fields, an optional discount field and an add button.
 * Each field shows a value read from PenjualanState, sends edits to the view model, and reports
 * through updateFocusTarget when it gains focus. Pressing Done moves focus forward from code to
 * unit, quantity, price and discount, skipping steps that the state flags turn off, and the last
 * step calls addItemToCart. The same controls are laid out either as one row on wide screens or as
 * stacked rows otherwise.
 */
package snr.sollero.feature.transaksi.penjualan

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import snr.keikopos.feature.transaksi.penjualan.PenjualanState
import snr.keikopos.feature.transaksi.penjualan.PenjualanViewModel
import snr.keikopos.feature.transaksi.penjualan.addItemToCart
import snr.keikopos.global.CommonBrand
import snr.keikopos.global.CommonCompactButton
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.global.CommonExposedDropdown
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.ThousandSeparatorTransformation

/**
 * The caller passes one FocusRequester per field. The discount requester is attached only while
 * autoDisc is false, and this function requests it only under that same condition.
 * cashFocusRequester points to a field not composed here, and it receives focus when Done is
 * pressed on an empty code field while the cart already has items.
 */
@Composable
fun TransactionInputSection(
    state: PenjualanState,
    viewModel: PenjualanViewModel,
    isWideScreen: Boolean,
    kodeFocusRequester: FocusRequester,
    qtyFocusRequester: FocusRequester,
    hargaFocusRequester: FocusRequester,
    discFocusRequester: FocusRequester,
    satuanFocusRequester: FocusRequester,
    cashFocusRequester: FocusRequester,
    onShowScanner: () -> Unit
) {
    // isWideScreen only chooses the layout. Both branches wire the same callbacks and the same
    // focus chain, so any change in behaviour must be made in both.
    if (isWideScreen) {
        // Weighted fields share the width left over after the button, which has no weight. With
        // every optional field shown the weights total 0.3+1.2+0.6+0.4+0.6+0.5 = 3.6, so the code
        // field gets 1.2/3.6, or one third, of that width.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The location picker appears only when there are at least two locations. With one or
            // none, the code field takes its share of the width and selectedLokasi cannot be
            // changed here.
            if (state.availableLokasi.size > 1) {
                CommonExposedDropdown(
                    value = state.selectedLokasi,
                    label = "Lok",
                    options = state.availableLokasi,
                    onOptionSelected = { viewModel.onLokasiChange(it) },
                    modifier = Modifier.weight(0.3f),
                    textSize = 14
                )
            }

            // Recreated whenever the refresh counter changes
            key(state.kodeInputRefresh) {
                // Done on this field branches on the state. If the code text is empty and the cart
                // has items, focus goes to the cash field; otherwise addFromKodeInput runs. For
                // example, "" with two cart items jumps to cash, while "" with an empty cart still
                // calls addFromKodeInput.
                CommonCompactOutlinedInput(
                    value = state.kodeInput,
                    onValueChange = { viewModel.onKodeInputChange(it) },
                    label = "Scan Barcode / Cari (F5)",
                    modifier = Modifier
                        .weight(1.2f)
                        .focusRequester(kodeFocusRequester),
                    textSize = 16,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(onDone = { 
                        if (state.kodeInput.isEmpty() && state.cartItems.isNotEmpty()) {
                            cashFocusRequester.requestFocus()
                        } else {
                            viewModel.addFromKodeInput() 
                        }
                    }),
                    trailingIcon = {
                        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                            // The scanner icon only calls onShowScanner; no scan result is
                            // received anywhere in this section.
                            IconButton(onClick = { onShowScanner() }) {
                                Icon(Icons.Default.QrCodeScanner, null, modifier = Modifier.size(CommonUiDimens.iconSizeStandard), tint = CommonBrand)
                            }
                            // The plus icon runs the same lookup as Done but skips the empty-code
                            // check, so it never sends focus to the cash field.
                            IconButton(onClick = { viewModel.addFromKodeInput() }) {
                                Icon(Icons.Default.Add, null, modifier = Modifier.size(CommonUiDimens.iconSizeStandard), tint = CommonBrand)
                            }
                        }
                    },
                    onFocusChanged = { if (it.isFocused) viewModel.updateFocusTarget(PenjualanState.FocusTarget.Kode) }
                )
            }
            
            // mapNotNull drops units whose satuan is null, so the options can be fewer than
            // availableSatuan and positions in the two lists need not match.
            val satuanList = state.availableSatuan.mapNotNull { it.satuan }
            // Picking a unit first stores it with onSatuanChange and only then calls
            // addFromKodeInput, so the view model already holds the new unit when the lookup runs
            // again.
            CommonExposedDropdown(
                value = state.selectedSatuan,
                label = "Satuan",
                options = satuanList,
                onOptionSelected = { 
                    viewModel.onSatuanChange(it)
                    viewModel.addFromKodeInput() // Quick add when changing unit
                },
                modifier = Modifier.weight(0.6f),
                focusRequester = satuanFocusRequester,
                onNavigateFocus = { 
                    if (state.kodeInput.isEmpty() && state.cartItems.isNotEmpty()) {
                        // This check repeats the code field's rule: an empty code with a non-empty
                        // cart hands focus to the cash field instead of running a lookup.
                        cashFocusRequester.requestFocus()
                    } else {
                        viewModel.addFromKodeInput()
                        // When autoQty is on, the quantity, price and discount stops are all
                        // skipped and the item is added right after the lookup. When it is off,
                        // focus moves to quantity.
                        if (state.autoQty) {
                            viewModel.addItemToCart() 
                        } else {
                            qtyFocusRequester.requestFocus()
                        }
                    }
                }
            )
            
            // Done on quantity picks the next stop in order. It goes to price if manualPrice is
            // set, else to discount if autoDisc is off, else it adds the item. For example,
            // manualPrice false with autoDisc true adds the item straight from this field.
            CommonCompactOutlinedInput(
                value = state.qtyInput,
                onValueChange = { viewModel.onQtyInputChange(it) },
                label = "Jumlah",
                modifier = Modifier
                    .weight(0.4f)
                    .focusRequester(qtyFocusRequester),
                textSize = 16,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { 
                    if (state.manualPrice) hargaFocusRequester.requestFocus()
                    else {
                        // This branch is reached only when the price is not manual, so focus never
                        // stops on the read-only price field.
                        if (!state.autoDisc) discFocusRequester.requestFocus()
                        else viewModel.addItemToCart()
                    }
                }),
                visualTransformation = ThousandSeparatorTransformation(),
                horizontalAlignment = TextAlign.End,
                onFocusChanged = { if (it.isFocused) viewModel.updateFocusTarget(PenjualanState.FocusTarget.Qty) }
            )

            // When manualPrice is false the field is read-only with a light grey tint, and no Done
            // handler in this section moves focus here. When manualPrice is true it is the stop
            // between quantity and discount.
            CommonCompactOutlinedInput(
                value = state.hargaInput,
                onValueChange = { viewModel.onHargaInputChange(it) },
                label = "Harga",
                modifier = Modifier
                    .weight(0.6f)
                    .focusRequester(hargaFocusRequester),
                textSize = 16,
                readOnly = !state.manualPrice,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { 
                    if (!state.autoDisc) discFocusRequester.requestFocus()
                    else viewModel.addItemToCart()
                }),
                visualTransformation = ThousandSeparatorTransformation(),
                horizontalAlignment = TextAlign.End,
                backgroundColor = if (!state.manualPrice) Color.LightGray.copy(alpha = 0.2f) else Color.Transparent,
                onFocusChanged = { if (it.isFocused) viewModel.updateFocusTarget(PenjualanState.FocusTarget.Harga) }
            )

            // The discount field, and with it the attachment of discFocusRequester, exists only
            // while autoDisc is false. Every requestFocus on that requester is guarded by the same
            // check.
            if (!state.autoDisc) {
                // Done on the discount field is the end of the chain and always adds the item.
                CommonCompactOutlinedInput(
                    value = state.itemDiscInput,
                    onValueChange = { viewModel.onItemDiscInputChange(it) },
                    label = "Potongan",
                    modifier = Modifier
                        .weight(0.5f)
                        .focusRequester(discFocusRequester),
                    textSize = 16,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(onDone = { viewModel.addItemToCart() }),
                    visualTransformation = ThousandSeparatorTransformation(),
                    horizontalAlignment = TextAlign.End,
                    onFocusChanged = { if (it.isFocused) viewModel.updateFocusTarget(PenjualanState.FocusTarget.Disc) }
                )
            }

            // The button calls addItemToCart directly, skipping both the focus chain and the
            // empty-code check. It has a fixed 56.dp height and 8.dp top padding, and because it
            // has no weight it is measured before the weighted fields share the rest of the row.
            CommonCompactButton(
                text = "TAMBAH",
                onClick = { viewModel.addItemToCart() },
                modifier = Modifier.height(56.dp).padding(top = 8.dp)
            )
        }
    } else {
        // The narrow layout stacks three rows above a full-width button. The fields in each row
        // use weights, so when an optional field is hidden its neighbour fills the row.
        Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                // The same at-least-two-locations rule applies. Here the picker shares the first
                // row with the code field in a 0.35 to 1.0 ratio.
                if (state.availableLokasi.size > 1) {
                    CommonExposedDropdown(
                        value = state.selectedLokasi,
                        label = "Lok",
                        options = state.availableLokasi,
                        onOptionSelected = { viewModel.onLokasiChange(it) },
                        modifier = Modifier.weight(0.35f),
                        textSize = 14
                    )
                }

                // As in the wide layout, changing kodeInputRefresh discards and rebuilds the code
                // field, so anything it remembers internally starts fresh. Both branches must stay
                // keyed on the same counter.
                key(state.kodeInputRefresh) {
                    CommonCompactOutlinedInput(
                        value = state.kodeInput,
                        onValueChange = { viewModel.onKodeInputChange(it) },
                        label = "Scan Barcode / Cari (F5)",
                        modifier = Modifier
                            .weight(1.0f)
                            .focusRequester(kodeFocusRequester),
                        textSize = 16,
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                        keyboardActions = KeyboardActions(onDone = { 
                            if (state.kodeInput.isEmpty() && state.cartItems.isNotEmpty()) {
                                // Same hand-off as the wide layout: an empty code with items in
                                // the cart sends focus to the cash field.
                                cashFocusRequester.requestFocus()
                            } else {
                                viewModel.addFromKodeInput() 
                            }
                        }),
                        trailingIcon = {
                            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                                IconButton(onClick = { onShowScanner() }) { Icon(Icons.Default.QrCodeScanner, null, modifier = Modifier.size(CommonUiDimens.iconSizeStandard), tint = CommonBrand) }
                                // The plus icon runs the lookup without the empty-code check, as
                                // in the wide layout.
                                IconButton(onClick = { viewModel.addFromKodeInput() }) { Icon(Icons.Default.Add, null, modifier = Modifier.size(CommonUiDimens.iconSizeStandard), tint = CommonBrand) }
                            }
                        },
                        onFocusChanged = { if (it.isFocused) viewModel.updateFocusTarget(PenjualanState.FocusTarget.Kode) }
                    )
                }
            }

            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // Null unit names are filtered out here too, so both layouts offer the same
                // options.
                val satuanList = state.availableSatuan.mapNotNull { it.satuan }
                CommonExposedDropdown(
                    value = state.selectedSatuan,
                    label = "Satuan",
                    options = satuanList,
                    onOptionSelected = { 
                        viewModel.onSatuanChange(it)
                        viewModel.addFromKodeInput() // Quick add when changing unit
                    },
                    modifier = Modifier.weight(1f),
                    textSize = 16,
                    focusRequester = satuanFocusRequester,
                    onNavigateFocus = { 
                        if (state.kodeInput.isEmpty() && state.cartItems.isNotEmpty()) {
                            cashFocusRequester.requestFocus()
                        } else {
                            // The lookup runs before the autoQty choice, just as it does on the
                            // wide screen.
                            viewModel.addFromKodeInput()
                            if (state.autoQty) {
                                viewModel.addItemToCart() 
                            } else {
                                // With autoQty off, the cashier confirms the quantity before the
                                // item is added.
                                qtyFocusRequester.requestFocus()
                            }
                        }
                    }
                )

                // Quantity shares the second row equally with the unit picker. Its Done rule
                // matches the wide layout: price if manual, else discount if autoDisc is off, else
                // add.
                CommonCompactOutlinedInput(
                    value = state.qtyInput,
                    onValueChange = { viewModel.onQtyInputChange(it) },
                    label = "Jumlah",
                    modifier = Modifier.weight(1f).focusRequester(qtyFocusRequester),
                    textSize = 16,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(onDone = { 
                        if (state.manualPrice) hargaFocusRequester.requestFocus()
                        else {
                            // Reached only for a non-manual price, so the read-only price field is
                            // skipped.
                            if (!state.autoDisc) discFocusRequester.requestFocus()
                            else viewModel.addItemToCart()
                        }
                    }),
                    visualTransformation = ThousandSeparatorTransformation(),
                    horizontalAlignment = TextAlign.End,
                    onFocusChanged = { if (it.isFocused) viewModel.updateFocusTarget(PenjualanState.FocusTarget.Qty) }
                )
            }

            // When autoDisc is on, the price field is the only weighted child in this row and
            // spans its full width.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                CommonCompactOutlinedInput(
                    value = state.hargaInput,
                    onValueChange = { viewModel.onHargaInputChange(it) },
                    label = "Harga",
                    modifier = Modifier.weight(1f).focusRequester(hargaFocusRequester),
                    textSize = 16,
                    readOnly = !state.manualPrice,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(onDone = { 
                        if (!state.autoDisc) discFocusRequester.requestFocus()
                        else viewModel.addItemToCart()
                    }),
                    visualTransformation = ThousandSeparatorTransformation(),
                    horizontalAlignment = TextAlign.End,
                    backgroundColor = if (!state.manualPrice) Color.LightGray.copy(alpha = 0.2f) else Color.Transparent,
                    onFocusChanged = { if (it.isFocused) viewModel.updateFocusTarget(PenjualanState.FocusTarget.Harga) }
                )

                // The discount field and its focus requester are present only while autoDisc is
                // false, matching the guards on every requestFocus call for it.
                if (!state.autoDisc) {
                    CommonCompactOutlinedInput(
                        value = state.itemDiscInput,
                        onValueChange = { viewModel.onItemDiscInputChange(it) },
                        label = "Potongan",
                        modifier = Modifier.weight(1f).focusRequester(discFocusRequester),
                        textSize = 16,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Done),
                        keyboardActions = KeyboardActions(onDone = { viewModel.addItemToCart() }),
                        visualTransformation = ThousandSeparatorTransformation(),
                        horizontalAlignment = TextAlign.End,
                        onFocusChanged = { if (it.isFocused) viewModel.updateFocusTarget(PenjualanState.FocusTarget.Disc) }
                    )
                }
            }

            // Full-width add button with the same action as the wide layout's button. It also
            // bypasses the focus chain.
            CommonCompactButton(
                text = "TAMBAH ITEM",
                onClick = { viewModel.addItemToCart() },
                modifier = Modifier.fillMaxWidth().height(48.dp)
            )
        }
    }
}
