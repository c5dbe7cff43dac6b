package snr.keikopos.feature.master

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import snr.keikopos.db.entities.CustomerTypeEntity
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomInput
import snr.keikopos.global.ThousandSeparatorTransformation
import snr.keikopos.global.ingatTeksAngka

// Draws the customer-type price fields of the barang form, in wide or narrow layout.
// Members declared elsewhere in the file and used here:
//   private fun readShowAdditionalPrices(showAdditionalPrices: MutableState<Boolean>): Boolean
//   fun readCustomerTypes(customerTypes: MutableState<List<CustomerTypeEntity>>): List<CustomerTypeEntity>
//   fun readAdditionalPrices(additionalPrices: MutableState<Map<String, Double>>): Map<String, Double>
//   private fun updateAdditionalPrice1(customerType: CustomerTypeEntity, additionalPrices: MutableState<Map<String, Double>>, harga: Double)
//   private fun updateAdditionalPrice2(customerType: CustomerTypeEntity, additionalPrices: MutableState<Map<String, Double>>, harga: Double)
@Composable
private fun BarangFormPriceFields(
    showAdditionalPrices: MutableState<Boolean>,
    customerTypes: MutableState<List<CustomerTypeEntity>>,
    focusHargaCustomerPertama: FocusRequester,
    additionalPrices: MutableState<Map<String, Double>>,
    wideMode: Boolean
) {
    // Nothing is drawn unless the toggle is on and at least one customer type is loaded.
    if (readShowAdditionalPrices(showAdditionalPrices) && readCustomerTypes(customerTypes).isNotEmpty()) {
        Spacer(modifier = Modifier.height(CommonUiDimens.fieldVerticalSpacing))
        // Types with isDefault other than 0 get no field here. If every type is default, the list
        // is empty: only the top spacer is drawn and focusHargaCustomerPertama is attached to
        // nothing.
        val customerTypesNonDefault = readCustomerTypes(customerTypes).filter { it.isDefault == 0 }
        if (wideMode) {
            // Two fields per row in wide mode. For example, 5 types give rows of 2, 2 and 1.
            customerTypesNonDefault.chunked(2).forEachIndexed { rowIdx, rowItems ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    rowItems.forEachIndexed { index, ct ->
                        val harga = readAdditionalPrices(additionalPrices)[ct.nama] ?: 0.0
                        // Keyed on ct, so ingatTeksAngka gets the same lambda instance on each
                        // recomposition until the type changes.
                        val onHargaChange = remember(ct) {
                            { v: Double -> updateAdditionalPrice1(ct, additionalPrices, v) }
                        }
                        val (teksHarga, setTeksHarga) = ingatTeksAngka(harga, onHargaChange)
                        CustomInput(
                            value = teksHarga,
                            onValueChange = setTeksHarga,
                            label = ct.nama,
                            modifier = Modifier
                                .weight(1f)
                                .then(if (rowIdx == 0 && index == 0) Modifier.focusRequester(focusHargaCustomerPertama) else Modifier),
                            singleLine = true,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Next),
                            visualTransformation = ThousandSeparatorTransformation(),
                            textAlign = TextAlign.End,
                            contentDescription = "Harga khusus untuk tipe ${ct.nama}"
                        )
                    }
                    // Keep a lone field at half width in the last row
                    if (rowItems.size == 1) {
                        // Fills the empty second slot so a lone last field keeps the same width as
                        // the paired ones above.
                        Spacer(modifier = Modifier.weight(1f))
                    }
                }
                // Added after every row, including the last one.
                Spacer(modifier = Modifier.height(CommonUiDimens.fieldVerticalSpacing))
            }
        } else {
            // Narrow mode uses one type per row, with the type name shown as a fixed 120dp
            // caption.
            customerTypesNonDefault.forEachIndexed { index, ct ->
                val harga = readAdditionalPrices(additionalPrices)[ct.nama] ?: 0.0
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        ct.nama,
                        modifier = Modifier.width(120.dp),
                        style = MaterialTheme.typography.bodySmall
                    )
                    val onHargaChange = remember(ct) {
                        { v: Double -> updateAdditionalPrice2(ct, additionalPrices, v) }
                    }
                    val (teksHarga, setTeksHarga) = ingatTeksAngka(harga, onHargaChange)
                    CustomInput(
                        value = teksHarga,
                        onValueChange = setTeksHarga,
                        label = "Harga",
                        modifier = Modifier
                            .weight(1f)
                            .then(if (index == 0) Modifier.focusRequester(focusHargaCustomerPertama) else Modifier),
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Next),
                        visualTransformation = ThousandSeparatorTransformation(),
                        textAlign = TextAlign.End,
                        contentDescription = "Harga khusus untuk tipe customer ini"
                    )
                }
            }
        }
    }
}
