package snr.keikopos.feature.master

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import snr.keikopos.db.entities.CustomerTypeEntity
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomInput
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.models.BarangModel

/*
 * Margin and discount input row of the barang form.
 */
@Composable
private fun MarginDiscountRow(
  stokAwalTerkunci: Boolean,
  focusDisc: FocusRequester,
  barang: MutableState<BarangModel>,
  focusSatuan: FocusRequester,
  focusStok: FocusRequester,
) {
  Row(
    modifier = Modifier.fillMaxWidth(),
    horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    // Margin in percent relative to hpp; empty when it cannot be computed
    val marginDisplay = if (barang.value.harga != null && barang.value.hpp != null && barang.value.hpp!! != 0.0) {
      // Example: harga 12000 and hpp 10000 give (2000 / 10000) * 100 = 20; the check above keeps
      // hpp from being zero.
      val margin = ((barang.value.harga!! - barang.value.hpp!!) / barang.value.hpp!!) * 100
      margin.formatThousandSeparator()
    } else {
      ""
    }
    CustomInput(
      value = marginDisplay,
      onValueChange = { },
      label = "Margin (%)",
      readOnly = true,
      modifier = Modifier
        .weight(1f)
        .focusProperties {
        },
      supportingText = "Persentase margin keuntungan",
      textAlign = TextAlign.End,
    )
    // Non-digit characters are dropped before parsing, so an empty field stores null and the shown
    // value is always a whole number.
    CustomInput(
      value = barang.value.disc?.toLong()?.toString() ?: "",
      onValueChange = { newValue: String ->
        barang.value = barang.value.copy(disc = newValue.filter { it.isDigit() }.toDoubleOrNull())
      },
      label = "Discount (%)",
      modifier = Modifier
        .weight(1f)
        .focusRequester(focusDisc),
      keyboardOptions = KeyboardOptions(
        keyboardType = KeyboardType.Number,
        imeAction = ImeAction.Next,
      ),
      keyboardActions = KeyboardActions(
        onNext = {
          if (stokAwalTerkunci) {
            focusStok.requestFocus()
          } else {
            focusSatuan.requestFocus()
          }
        }
      ),
      isNumericOnly = true,
      supportingText = "Persentase diskon barang",
      textAlign = TextAlign.End,
    )
  }
}

private fun updateCustomerTypePrice(
    ct: CustomerTypeEntity,
    additionalPrices: MutableState<Map<String, Double>>,
    h: Double,
) {
    // Assigning a new map rather than mutating the old one is what updates the state; a key
    // already present is overwritten, so customer types sharing a nama share one price.
    additionalPrices.value = additionalPrices.value + (ct.nama to h)
}

private fun updateCustomerTypePriceAlt(
    ct: CustomerTypeEntity,
    additionalPrices: MutableState<Map<String, Double>>,
    h: Double,
) {
    additionalPrices.value = additionalPrices.value + (ct.nama to h)
}
