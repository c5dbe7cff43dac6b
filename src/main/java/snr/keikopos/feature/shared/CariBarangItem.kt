/*
 * Renders one product row for a search list. It shows the name and category, code and unit badges,
 * an optional cost price, per-location stock badges with a fill bar, and then variant, batch, unit
 * and customer-price rows looked up by item code in the passed state maps. Selection lives in the
 * caller-owned selectedItems map, keyed by item code and holding the item with its quantity. The
 * checkbox, the typed quantity and the preset buttons all write to that one map, while the
 * caller's isMultiSelected flag decides whether the quantity editor appears.
 */
package snr.keikopos.feature.shared

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CustomInput
import snr.keikopos.global.CustomOutlinedButton
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.models.v_BarangModel
import snr.keikopos.shared.repository.StockPerLokasi

/**
 * Stateless apart from the remembered quantity text: every detail map is only read here, so a
 * detail row appears only after the caller has put an entry for item.kode into the matching map.
 */
@Composable
private fun CariBarangItem(
    item: v_BarangModel,
    canMultiSelect: Boolean,
    isMultiSelected: Boolean,
    selectedItems: SnapshotStateMap<String, Pair<v_BarangModel, Double>>,
    showHPP: Boolean,
    stokList: List<StockPerLokasi>,
    totalStok: Double,
    currentLokasi: String,
    varianStockMap: MutableState<Map<String, List<Pair<String, Double>>>>,
    batchStockMap: MutableState<Map<String, List<Triple<String, String?, Double>>>>,
    unitStockMap: MutableState<Map<String, Pair<Int, Double>>>,
    hargaCustomerMap: MutableState<Map<String, List<Pair<String, Double>>>>
) {
        Box(
            modifier = Modifier.fillMaxWidth()
        ) {
            Column(
                modifier = Modifier.padding(12.dp)
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    if (canMultiSelect) {
                        // Remembered with item as key, so the same lambda is reused across
                        // recompositions until the row shows a different item. Checking adds the
                        // item with quantity 1.0 and unchecking removes its entry by kode.
                        val onCheckedChange = remember(item) {
                            { checked: Boolean ->
                                if (checked) {
                                    // The default quantity of 1.0 is what the quantity field later
                                    // reads when it first appears, so a fresh selection shows "1".
                                    selectedItems[item.kode] = item to 1.0
                                } else {
                                    selectedItems.remove(item.kode)
                                }
                            }
                        }
                        // The checked state comes from isMultiSelected, not from selectedItems, so
                        // the box only changes once the caller recomputes that flag from the map.
                        Checkbox(
                            checked = isMultiSelected,
                            onCheckedChange = onCheckedChange
                        )
                        Spacer(Modifier.width(4.dp))
                    }

                    // weight(1f) gives the name whatever width the category chip leaves, cut to
                    // one line with an ellipsis.
                    Text(
                        text = item.nama.orEmpty(),
                        style = MaterialTheme.typography.bodyMedium,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.weight(1f),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )

                    Surface(
                        modifier = Modifier,
                        shape = RoundedCornerShape(8.dp),
                        color = MaterialTheme.colorScheme.primary.copy(alpha = 0.1f)
                    ) {
                        Text(
                            item.namaCategory.orEmpty(),
                            style = MaterialTheme.typography.bodySmall,
                            modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
                            color = MaterialTheme.colorScheme.primary
                        )
                    }
                }
                Spacer(Modifier.height(6.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Indents this row by 36dp when checkboxes are shown, so its badges line up
                    // with the name rather than under the checkbox. The same indent is repeated on
                    // every detail row below.
                    if (canMultiSelect) Spacer(Modifier.width(36.dp))

                    BadgeBox(
                        item.kode,
                        MaterialTheme.colorScheme.outline
                    )

                    // The unit badge is skipped for a null or blank satuan instead of showing an
                    // empty badge.
                    if (!item.satuan.isNullOrBlank()) {
                        BadgeBox(
                            item.satuan.orEmpty(),
                            MaterialTheme.colorScheme.secondary
                        )
                    }

                    // The weighted spacer pushes the cost and stock badges to the right edge of
                    // the row.
                    Spacer(Modifier.weight(1f))

                    // A null cost price is shown as 0 rather than hiding the badge.
                    if (showHPP) {
                        BadgeBox(
                            "H: ${formatThousandSeparator(item.hpp ?: 0.0)}",
                            MaterialTheme.colorScheme.outline,
                            fontSize = 11.sp
                        )
                    }
                    // Stock level bar (visual indicator)
                    val maxStock = stokList.maxOfOrNull { it.stok } ?: 0.0
                    // The level is totalStok divided by the largest single-location stock, clamped
                    // to 0..1. For example, locations holding 10 and 30 with totalStok 40 give
                    // 40/30, which clamps to 1.0. An empty list, or one where no entry is above 0,
                    // gives maxStock 0 and a level of 0.
                    val stockLevel = if (maxStock > 0) (totalStok / maxStock).coerceIn(0.0, 1.0) else 0.0
                    Column(
                        verticalArrangement = Arrangement.spacedBy(2.dp),
                        horizontalAlignment = Alignment.End
                    ) {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(4.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The Σ total badge appears only when more than one location entry
                            // exists.
                            if (stokList.size > 1) {
                                BadgeBox(
                                    "Σ${formatThousandSeparator(totalStok)}",
                                    MaterialTheme.colorScheme.outline,
                                    fontSize = 11.sp
                                )
                            }

                            // Other locations come first, in list order, and the active one is
                            // drawn last. Any location at or below 0 is coloured with the error
                            // colour.
                            stokList.filter { it.lokasi != currentLokasi }.forEach { stok ->
                                BadgeBox(
                                    "${stok.lokasi}:${formatThousandSeparator(stok.stok)}",
                                    if (stok.stok <= 0) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.tertiary,
                                    fontSize = 11.sp
                                )
                            }

                            // Lokasi aktif — bold highlight
                            stokList.firstOrNull { it.lokasi == currentLokasi }?.let { stok ->
                                BadgeBox(
                                    "${stok.lokasi}:${formatThousandSeparator(stok.stok)}",
                                    if (stok.stok <= 0) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.tertiary,
                                    fontSize = 11.sp,
                                    fontWeight = FontWeight.ExtraBold
                                )
                            }
                        }

                        // The bar is drawn only for positive totalStok. The inner box fills the
                        // stockLevel fraction of the 80dp track, so a level of 0.5 fills 40dp.
                        if (totalStok > 0) {
                            Box(
                                modifier = Modifier
                                    .width(80.dp)
                                    .height(4.dp)
                                    .clip(RoundedCornerShape(2.dp))
                                    .background(
                                        MaterialTheme.colorScheme.outlineVariant.copy(
                                            alpha = 0.3f
                                        )
                                    )
                            )
                            {
                                Box(
                                    modifier = Modifier
                                        .fillMaxHeight()
                                        .fillMaxWidth(stockLevel.toFloat())
                                        .clip(RoundedCornerShape(2.dp))
                                        .background(
                                            when {
                                                // Above 0.6 uses the primary colour, above 0.3 up to
                                                // 0.6 uses tertiary, and 0.3 or below uses error.
                                                // For example, 0.45 is tertiary.
                                                stockLevel > 0.6 -> MaterialTheme.colorScheme.primary
                                                stockLevel > 0.3 -> MaterialTheme.colorScheme.tertiary
                                                else -> MaterialTheme.colorScheme.error
                                            }
                                        )
                                )
                            }
                        }
                    }
                }

                // Varian stock
                val varianList = varianStockMap.value[item.kode]
                // The map is read through .value, so the row redraws when the caller assigns a new
                // map. A missing key and an empty list both hide the row.
                if (!varianList.isNullOrEmpty()) {
                    Row(
                        modifier = Modifier
                            .padding(top = 4.dp)
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        if (canMultiSelect) Spacer(Modifier.width(36.dp))
                        Text(
                            "Varian:",
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.outline
                        )
                        // Each pair is a variant name and its stock, shown in list order.
                        varianList.forEach { (varian, stok) ->
                            BadgeBox(
                                "$varian: ${formatThousandSeparator(stok)}",
                                MaterialTheme.colorScheme.tertiary.copy(alpha = 0.7f),
                                fontSize = 11.sp
                            )
                        }
                    }
                }

                // Batch stock
                val batchList = batchStockMap.value[item.kode]
                if (!batchList.isNullOrEmpty()) {
                    Row(
                        modifier = Modifier
                            .padding(top = 4.dp)
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        if (canMultiSelect) Spacer(Modifier.width(36.dp))
                        Text(
                            "Batch:",
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.outline
                        )
                        // Each triple is a batch number, an optional location and the stock. For
                        // example, batch B1 at G1 is labelled "B1 @G1", and without a location
                        // just "B1".
                        batchList.forEach { (noBatch, lokasi, stok) ->
                            val label = if (lokasi != null) "$noBatch @$lokasi" else noBatch
                            BadgeBox(
                                "$label: ${formatThousandSeparator(stok)}",
                                MaterialTheme.colorScheme.secondary.copy(alpha = 0.7f),
                                fontSize = 11.sp
                            )
                        }
                    }
                }

                // Unit breakdown
                val unitInfo = unitStockMap.value[item.kode]
                // first is a unit count and second a quantity shown in brackets. The row is hidden
                // when the count is 0 or negative, even if second is non-zero.
                if (unitInfo != null && unitInfo.first > 0) {
                    Row(
                        modifier = Modifier.padding(top = 4.dp).fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        if (canMultiSelect) Spacer(Modifier.width(36.dp))
                        Text("Unit:", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.outline)
                        BadgeBox(
                            "${unitInfo.first} unit (${formatThousandSeparator(unitInfo.second)})",
                            MaterialTheme.colorScheme.tertiary.copy(alpha = 0.7f),
                            fontSize = 11.sp
                        )
                    }
                }

                // Prices that are 0 or below, or exactly equal to the base harga (null counts as
                // 0), are dropped. For example, with harga 10000 and [(A,10000),(B,9500),(C,0)],
                // only B is shown. The comparison is exact Double equality.
                val hargaCustomer = hargaCustomerMap.value[item.kode]
                    ?.filter { (_, price) -> price > 0 && price != (item.harga ?: 0.0) }
                if (!hargaCustomer.isNullOrEmpty()) {
                    Row(
                        modifier = Modifier.padding(top = 4.dp).fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        if (canMultiSelect) Spacer(Modifier.width(36.dp))

                        // All remaining prices share one line joined by " · " and are ellipsized
                        // rather than wrapped.
                        Text(
                            "Harga: ${
                                hargaCustomer.joinToString("  ·  ") { (label, price) ->
                                    "$label: ${formatThousandSeparator(price)}"
                                }
                            }",
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            modifier = Modifier.weight(1f)
                        )
                    }
                }

                // The quantity editor exists only while multi-select is on and the item is
                // selected. Deselecting removes it from composition, which discards the remembered
                // text.
                if (canMultiSelect && isMultiSelected) {
                    // Falls back to 1.0 if the map has no entry yet for this kode.
                    val currentQty = selectedItems[item.kode]?.second ?: 1.0
                    // Seeded once per kode from the stored quantity truncated to a whole number,
                    // so 2.5 shows as "2". Later changes to the map from elsewhere do not reset
                    // it; only typing and the preset buttons update it.
                    val qtyText = remember(item.kode) { mutableStateOf(currentQty.toLong().toString()) }

                    Row(
                        modifier = Modifier
                            .padding(top = 8.dp)
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Spacer(Modifier.width(36.dp))
                        // Remembered on qtyText and item. The raw text is always written to the
                        // field before it is checked, so the field shows exactly what was typed
                        // even when it does not parse.
                        val onQtyChange = remember(qtyText, item) {
                            { newText: String ->
                                qtyText.value = newText
                                // Unparseable text counts as 0, which drops the item from the
                                // selection. Empty text keeps the stored quantity so a new one can
                                // be typed. Typing "0" also deselects the item, so the checkbox
                                // clears on the next recomposition.
                                val qty = newText.toDoubleOrNull() ?: 0.0
                                // Fractional input such as "2.5" is stored as 2.5, although the
                                // field only ever seeds itself with whole numbers.
                                if (qty > 0) {
                                    selectedItems[item.kode] = item to qty
                                } else if (newText.isNotEmpty()) {
                                    selectedItems.remove(item.kode)
                                }
                            }
                        }
                        // A numeric keyboard is requested, but any text that still arrives goes
                        // through onQtyChange's parsing rules.
                        CustomInput(
                            value = qtyText.value,
                            onValueChange = onQtyChange,
                            label = "Qty",
                            modifier = Modifier.width(100.dp),
                            14,
                            hint = "Qty",
                            keyboardOptions = KeyboardOptions(
                                keyboardType = KeyboardType.Number
                            ),
                            placeholder = "Masukkan jumlah barang",
                            allowFinishAction = true
                        )
                        // Preset quantities, each shown as a whole-number label such as "12".
                        listOf(3.0, 6.0, 12.0, 24.0, 48.0).forEach { q ->
                            val qtyLabel = q.toLong().toString()
                            // A button is highlighted only when the stored quantity equals its
                            // preset exactly. Typing "12" highlights 12, while "12.5" highlights
                            // none.
                            CustomOutlinedButton(
                                text = qtyLabel,
                                onClick = remember(qtyText, q, item) {
                                    {
                                        // Setting both the field text and the map entry keeps what
                                        // the field shows in step with the stored quantity.
                                        qtyText.value = qtyLabel
                                        selectedItems[item.kode] = item to q
                                    }
                                },
                                modifier = Modifier.padding(top = 16.dp),
                                contentColor = if (currentQty == q) MaterialTheme.colorScheme.onPrimaryContainer
                                else MaterialTheme.colorScheme.onSurface,
                                containerColor = if (currentQty == q) MaterialTheme.colorScheme.primaryContainer
                                else MaterialTheme.colorScheme.surface,
                                compact = true
                            )
                        }
                    }
                }
            }
        }
}
