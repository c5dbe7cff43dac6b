/*
 * Shows a sheet for editing one sale line: quantity, unit, optional location, selling price and,
 * when discounts are not automatic, a manual discount. The caller owns every value. Each edit goes
 * out through its callback, and only quantity and price are mirrored locally as TextFieldValue
 * state. Keyboard Next/Done actions form a chain from quantity to unit (only when there is more
 * than one), then to price (when editable), then to discount, and the last step calls onSave.
 * Where a step cannot take input, the chain skips it or calls onSave directly, and the Simpan
 * button calls the same onSave.
 */
package snr.keikopos.feature.transaksi.penjualan.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.abs
import snr.keikopos.LocalSessionManager
import snr.keikopos.data.MultiLokasiSetting
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomButtonVariant
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.CustomInput
import snr.keikopos.global.ThousandSeparatorTransformation
import snr.keikopos.global.formatInputNumber
import snr.keikopos.models.JualDetailModel

@Composable
fun EditItemModal(
    visible: Boolean,
    item: JualDetailModel?,
    qtyValue: String,
    hargaValue: String,
    discountValue: String,
    satuanValue: String,
    lokasiValue: String = "",
    varianLabel: String = "",
    autoDisc: Boolean = true,
    availableSatuans: List<String> = emptyList(),
    availableLokasis: List<String> = emptyList(),
    flexiblePrice: Boolean = false,
    manualPrice: Boolean = false,
    hargaOptions: List<Pair<String, Double>> = emptyList(),
    onQtyChange: (String) -> Unit,
    onHargaChange: (String) -> Unit,
    onDiscountChange: (String) -> Unit,
    onSatuanChange: (String) -> Unit,
    onLokasiChange: (String) -> Unit = {},
    onVarianClick: () -> Unit = {},
    onSave: () -> Unit,
    onClose: () -> Unit
) {
    // Returning before any remember call means that hiding the sheet drops the remembered state,
    // so each reopening rebuilds the local fields from the current qtyValue and hargaValue.
    if (!visible) return

    val qtyFocus = remember { FocusRequester() }
    val hargaFocus = remember { FocusRequester() }
    val discFocus = remember { FocusRequester() }
    val satuanFocus = remember { FocusRequester() }

    // && binds tighter than ||, so this reads manualPrice || (flexiblePrice && options present).
    // For example, flexiblePrice true with an empty hargaOptions and manualPrice false gives
    // false, so the chain skips price.
    val hargaEditable = manualPrice || flexiblePrice && hargaOptions.isNotEmpty()
    // When options exist without manualPrice, price is chosen from the dropdown, so only the plain
    // text field takes focus as a price input.
    val hargaFocusable = hargaEditable && (manualPrice || hargaOptions.isEmpty())

    // Setelah qty/satuan: fokus ke harga bila bisa diedit, simpan langsung bila diskon otomatis,
    // selain itu fokus ke potongan.
    val advanceToHargaOrSubmit: () -> Unit = remember(hargaEditable, autoDisc, onSave) {
        {
            // Price is checked before autoDisc. With an editable price and automatic discount,
            // focus goes to price first, and the price field's own Done then saves.
            when {
                hargaEditable -> hargaFocus.requestFocus()
                autoDisc -> onSave()
                else -> discFocus.requestFocus()
            }
        }
    }

    // Satuan dari daftar yang tersedia, atau satuan/satuan2 item bila daftar kosong.
    val units = remember(availableSatuans, item) {
        // Trimming happens before distinct, so "PCS " and "PCS" collapse into one entry. A result
        // of size one makes the quantity Next action skip the unit dropdown.
        availableSatuans.ifEmpty { listOfNotNull(item?.satuan, item?.baseSatuan) }
            .filter { it.isNotBlank() }
            .map { it.trim() }
            .distinct()
    }

    // Keeping a TextFieldValue rather than a String lets the cursor and selection survive
    // recomposition while the caller's string is only text.
    var qtyTFV by remember { mutableStateOf(TextFieldValue(qtyValue)) }
    var hargaTFV by remember { mutableStateOf(TextFieldValue(hargaValue)) }

    // The inequality check stops the caller echoing back the same text, which would otherwise
    // reset the field. copy keeps the current selection when the value really changes from
    // outside.
    LaunchedEffect(qtyValue) { if (qtyValue != qtyTFV.text) qtyTFV = qtyTFV.copy(text = qtyValue) }
    LaunchedEffect(hargaValue) { if (hargaValue != hargaTFV.text) hargaTFV = hargaTFV.copy(text = hargaValue) }

    // This runs each time the sheet enters composition, so quantity is always the first focused
    // field.
    LaunchedEffect(visible) {
        if (visible) qtyFocus.requestFocus()
    }

    // Skipping the partial state makes the sheet open fully expanded, so every field is reachable
    // without dragging.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    CommonResponsiveSheet(
        isVisible = visible,
        onDismiss = onClose,
        sheetState = sheetState,
        isWideScreen = isWideScreen,
        widthFraction = smalldialogWidth
    ) {
        Column(modifier = Modifier.padding(24.dp)) {
            Text("Edit Item", style = MaterialTheme.typography.titleLarge)
            HorizontalDivider(modifier = Modifier.padding(vertical = 12.dp))
            Text(
                item?.namaBarang ?: "",
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.primary
            )
            Text(
                item?.kodeBarang ?: "",
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )

            if (varianLabel.isNotBlank()) {
                Row(
                    Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        "Varian: $varianLabel",
                        fontSize = 13.sp,
                        color = MaterialTheme.colorScheme.tertiary,
                        modifier = Modifier.weight(1f)
                    )
                    TextButton(onClick = onVarianClick) {
                        Text("Ganti")
                    }
                }
            }

            Spacer(Modifier.height(16.dp))

            // Both layout branches repeat the same quantity and unit wiring, so any change to the
            // focus chain must be made in both.
            if (isWideScreen) {
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Editing replaces the whole TextFieldValue with a fresh one from the new text
                    // before notifying the caller. Next goes to the unit dropdown only when there
                    // are at least two units to choose from.
                    CustomInput(
                        qtyTFV.text, { qtyTFV = TextFieldValue(it); onQtyChange(it) }, "Qty",
                        Modifier.weight(1f).focusRequester(qtyFocus),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Next),
                        keyboardActions = KeyboardActions(onNext = {
                            if (units.size > 1) satuanFocus.requestFocus() else advanceToHargaOrSubmit()
                        }),
                        visualTransformation = ThousandSeparatorTransformation()
                    )
                    CustomExposedDropdown(
                        satuanValue, "Satuan", units,
                        onValueChange = onSatuanChange,
                        modifier = Modifier.weight(1f),
                        focusRequester = satuanFocus,
                        onNext = { advanceToHargaOrSubmit() }
                    )
                }
            } else {
                CustomInput(
                    qtyTFV.text, { qtyTFV = TextFieldValue(it); onQtyChange(it) }, "Qty",
                    Modifier.fillMaxWidth().focusRequester(qtyFocus),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Next),
                    keyboardActions = KeyboardActions(onNext = {
                        if (units.size > 1) satuanFocus.requestFocus() else advanceToHargaOrSubmit()
                    }),
                    visualTransformation = ThousandSeparatorTransformation()
                )
                Spacer(Modifier.height(8.dp))
                CustomExposedDropdown(
                    satuanValue, "Satuan", units,
                    onValueChange = onSatuanChange,
                    modifier = Modifier.fillMaxWidth(),
                    focusRequester = satuanFocus,
                    onNext = { advanceToHargaOrSubmit() }
                )
            }

            Spacer(Modifier.height(8.dp))
            // Whether the location dropdown appears is decided by MultiLokasiSetting.inputTampil
            // from the session's multiLokasi value and whether more than one location exists. The
            // dropdown has no focus requester or onNext, so it sits outside the keyboard chain.
            if (MultiLokasiSetting.inputTampil(LocalSessionManager.current.multiLokasi, availableLokasis.size > 1)) {
                CustomExposedDropdown(lokasiValue, "Lokasi", availableLokasis, onLokasiChange, Modifier.fillMaxWidth())
                Spacer(Modifier.height(8.dp))
            }

            // Harga: dropdown opsi bila flexible_price tanpa manual_price dan opsi tersedia,
            // selain itu text field (read-only bila bukan manual maupun flexible).
            val useFlexibleDropdown = flexiblePrice && !manualPrice && hargaOptions.isNotEmpty()
            if (useFlexibleDropdown) {
                // Text that does not parse as a Double counts as 0.0. In that case no option is
                // selected unless one is priced within 0.01 of zero.
                val currentHarga = hargaTFV.text.toDoubleOrNull() ?: 0.0
                // Matching uses a 0.01 tolerance to absorb floating-point error. For example, text
                // "12500" selects an option ("A", 12500.0) and shows its label. With no match, the
                // label is empty.
                val selectedLabel = hargaOptions.firstOrNull { abs(it.second - currentHarga) < 0.01 }?.first ?: ""
                // Selecting a label looks up its price. A positive price is formatted with
                // formatInputNumber, while an unknown label or a zero price gives "0". The result
                // goes both into the local field and to onHargaChange, so the tolerance match
                // above finds it on the next pass.
                CustomExposedDropdown(
                    selectedLabel,
                    "Harga Jual",
                    hargaOptions.map { it.first },
                    onValueChange = { selected ->
                        val matched = hargaOptions.find { it.first == selected }
                        val parsed = matched?.second ?: 0.0
                        val newStr = if (parsed > 0.0) formatInputNumber(parsed) else "0"
                        hargaTFV = TextFieldValue(newStr)
                        onHargaChange(newStr)
                    },
                    modifier = Modifier.fillMaxWidth().focusRequester(hargaFocus),
                    onNext = { if (autoDisc) onSave() else discFocus.requestFocus() },
                    supportingText = "Pilih harga jual dari daftar opsi harga"
                )
            } else {
                // hargaFocus is attached here only when hargaFocusable holds. When hargaEditable
                // is true, this field (the manualPrice case) or the dropdown above carries
                // hargaFocus, so the request in advanceToHargaOrSubmit always reaches an attached
                // requester.
                val isReadOnly = !manualPrice && !flexiblePrice
                // The IME action follows autoDisc. Done saves when the discount is automatic, and
                // Next moves to the discount field only when that field exists.
                CustomInput(
                    hargaTFV.text, { hargaTFV = TextFieldValue(it); onHargaChange(it) }, "Harga",
                    Modifier.fillMaxWidth().let { if (hargaFocusable) it.focusRequester(hargaFocus) else it },
                    readOnly = isReadOnly,
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Number,
                        imeAction = if (autoDisc) ImeAction.Done else ImeAction.Next
                    ),
                    keyboardActions = KeyboardActions(
                        onDone = { if (autoDisc) onSave() },
                        onNext = { discFocus.requestFocus() }
                    ),
                    visualTransformation = ThousandSeparatorTransformation()
                )
            }

            // discFocus is attached only inside this branch. Every path that requests it (the else
            // branch in advanceToHargaOrSubmit, the dropdown's onNext, and the price Next action)
            // is reached only when autoDisc is false.
            if (!autoDisc) {
                Spacer(Modifier.height(8.dp))
                // Unlike quantity and price, the discount is bound straight to the caller's
                // string, with no local TextFieldValue, so its text is whatever the caller sends
                // back after onDiscountChange.
                CustomInput(
                    discountValue, onDiscountChange, "Potongan",
                    Modifier.fillMaxWidth().focusRequester(discFocus),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(onDone = { onSave() }),
                    visualTransformation = ThousandSeparatorTransformation()
                )
            }

            Spacer(Modifier.height(24.dp))
            Row(
                Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                // This button calls the same onSave as the last keyboard action in the chain, and
                // Batal calls the same onClose the sheet uses on dismiss.
                CustomButton("Simpan", onSave, Modifier.weight(1f), contentDescription = "Simpan perubahan item")

                CustomButton(
                    "Batal", onClose, Modifier.weight(1f), containerColor = MaterialTheme.colorScheme.error,
                    variant = CustomButtonVariant.Neutral,
                    contentDescription = "Batalkan edit item"
                )
            }
        }
    }
}
