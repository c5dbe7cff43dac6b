/*
 * Builds the row renderer for a lazy product search list: the function returns a lambda that takes
 * a LazyItemScope and an index, reads that item plus the current values of several state maps
 * keyed by item code, and draws one card. Selection works in one of two ways. Single selection
 * highlights by position through selectedIndexState and forwards clicks to onItemClick. Multi
 * selection toggles the item in selectedItems, and is only allowed for items without multiple
 * units or variants. A gradient from the top-left corner tints each card by stock availability.
 * The KEIKUNING item gets a batch-based quantity-and-value layout, while every other item shows an
 * image, metadata, per-location stock and a chosen price.
 */
package snr.keikopos.feature.shared

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import java.text.NumberFormat
import java.util.Locale
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.models.v_BarangModel
import snr.keikopos.models.v_StockByBatchModel
import snr.keikopos.shared.repository.StockPerLokasi
import snr.keikopos.theme.SuccessSoft

/**
 * Render item barang di daftar CariBarang
 */
@Composable
internal fun CariBarangItemContent(
    items: List<v_BarangModel>,
    selectedItems: SnapshotStateMap<String, v_BarangModel>,
    multiSelect: Boolean,
    currentLokasi: String,
    selectedIndexState: MutableIntState,
    unitStockMapState: MutableState<Map<String, Pair<Int, Any?>>>,
    varianStockMapState: MutableState<Map<String, List<Any>>>,
    stockMapState: MutableState<Map<String, List<StockPerLokasi>>>,
    onItemClick: (v_BarangModel) -> Unit,
    showHPP: Boolean,
    batchStockMapState: MutableState<Map<String, v_StockByBatchModel>>,
    hargaCustomerMapState: MutableState<Map<String, String>>
): @Composable (LazyItemScope, Int) -> Unit {
    // The lambda reads each map's .value every time it runs, so a row composed through it picks up
    // replaced maps on recomposition; the index goes straight into items, so the list's item count
    // must come from this same items list.
    return { itemScope: LazyItemScope, index: Int ->
        val item = items[index]
        // The single highlight is positional, so if items is reordered or filtered, the highlight
        // lands on whatever item now sits at that index.
        val isSelected = index == selectedIndexState.value
        val isMultiSelected = selectedItems.containsKey(item.kode)
        val unitData = unitStockMapState.value[item.kode]
        // first is treated as a unit count, and a missing entry counts as 0; for example, an entry
        // of (2, price) marks the item as multi-unit and disables multi-select for it.
        val hasMultipleUnits = (unitData?.first ?: 0) > 0
        // Presence of the key is checked separately from emptiness so that the price column can
        // later tell "variant data loaded but empty" apart from "no variant data at all".
        val hasVarianData = varianStockMapState.value.containsKey(item.kode)
        val varianList = varianStockMapState.value[item.kode] ?: emptyList()
        val hasVarian = varianList.isNotEmpty()
        // Items with units or variants always fall back to onItemClick even in multi-select mode,
        // presumably because they need a further choice that a plain toggle cannot make.
        val canMultiSelect = multiSelect && !hasMultipleUnits && !hasVarian

        val stockList = stockMapState.value[item.kode] ?: emptyList()
        // Total across all locations; an item with no stock entry sums to 0.0.
        val totalStokSemuaLokasi = stockList.sumOf { it.stok }
        // If the current location has no entry, this is null, and null is then treated as 0.
        val stokCurrentLokasi = stockList.find { it.lokasi == currentLokasi }?.stok
        // Availability follows the current location when one is set. For example, with stock A=5,
        // B=0 and currentLokasi B, the item is shown as unavailable even though the total is 5.
        // With a blank location, the total decides.
        val stokTersedia = if (currentLokasi.isNotBlank()) {
            (stokCurrentLokasi ?: 0.0) > 0.0
        } else totalStokSemuaLokasi > 0.0

        val stockIndicatorColor = if (stokTersedia) SuccessSoft else MaterialTheme.colorScheme.error
        // A multi-selected item that cannot be multi-selected (it has units or variants) gets no
        // border from that selection alone.
        val visualIndexSelected = isSelected || (canMultiSelect && isMultiSelected)

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .then(
                    if (visualIndexSelected) Modifier.border(
                        1.5.dp,
                        MaterialTheme.colorScheme.primary,
                        RoundedCornerShape(CommonUiDimens.cornerLg)
                    ) else Modifier
                )
                .drawWithContent(
                    remember<ContentDrawScope.() -> Unit>(stockIndicatorColor) {
                        {
                            // The color stop at 0.06 of a 1000x300 diagonal (about 1044 px long)
                            // tints only roughly the first 63 px from the top-left corner. Clamp
                            // keeps everything past the end transparent. The drawing lambda is
                            // remembered by color, so it is only rebuilt when availability flips.
                            val grad = Brush.linearGradient(
                                colorStops = *arrayOf(
                                    0.0f to stockIndicatorColor,
                                    0.06f to Color.Transparent
                                ),
                                start = Offset.Zero,
                                end = Offset(x = 1000f, y = 300f),
                                tileMode = TileMode.Clamp
                            )
                            // Content is drawn first and the rect second, so BlendMode.Color
                            // recolors the already drawn card; drawing the rect first would leave
                            // nothing beneath it to blend with.
                            this.drawContent()
                            drawRect(grad, blendMode = BlendMode.Color)
                        }
                    }
                ),
            contentAlignment = Alignment.TopStart
        ) {
            CommonSurfaceCard(
                modifier = Modifier.fillMaxWidth(),
                containerColor = when {
                    // Multi-selection is checked before the single highlight, so an item that is
                    // both gets the stronger 0.5 alpha tint.
                    canMultiSelect && isMultiSelected -> MaterialTheme.colorScheme.primaryContainer.copy(
                        alpha = 0.5f
                    )

                    isSelected -> MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.3f)
                    else -> MaterialTheme.colorScheme.surface
                },
                onClick = if (canMultiSelect) remember(item) {
                    {
                        // Toggles membership keyed by kode, so duplicate items with the same code
                        // share one selection entry; remember(item) rebuilds the handler when a
                        // different item instance lands on this row.
                        if (selectedItems.containsKey(item.kode)) selectedItems.remove(item.kode)
                        else selectedItems[item.kode] = item
                    }
                } else remember(onItemClick, item) { { onItemClick(item) } }
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .widthIn(min = 107.dp)
                        .padding(CommonUiDimens.cardPadding)
                        .height(IntrinsicSize.Min),
                    horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spaceMd),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // KEIKUNING logic here
                    if (item.kode.equals("KEIKUNING", ignoreCase = true)) {
                        // Uses the batch stock entry instead of the per-location list. A missing
                        // entry yields a quantity of 0 and a price of 0, so the row shows 0 and Rp
                        // 0.
                        val stokKeikuning = batchStockMapState.value[item.kode]
                        val qty = stokKeikuning?.stok ?: 0.0
                        val hargaJual = stokKeikuning?.harga_jual ?: 0.0

                        Column(
                            modifier = Modifier.weight(1f),
                            verticalArrangement = Arrangement.spacedBy(CommonUiDimens.space2xs)
                        ) {
                            Text(
                                text = item.nama.cleanUpperCase(),
                                style = MaterialTheme.typography.bodyLarge,
                                fontWeight = FontWeight.SemiBold,
                                color = MaterialTheme.colorScheme.onSurface,
                                maxLines = 2,
                                overflow = TextOverflow.Ellipsis
                            )
                            CopyableText(
                                copyText = item.kode,
                                style = MaterialTheme.typography.bodySmall.copy(
                                    color = MaterialTheme.colorScheme.onSurfaceVariant
                                ),
                                modifier = Modifier
                            ) { Text(item.kode, fontWeight = FontWeight.SemiBold) }
                        }
                        Column(
                            modifier = Modifier.wrapContentWidth(),
                            horizontalAlignment = Alignment.End,
                            verticalArrangement = Arrangement.spacedBy(CommonUiDimens.space2xs)
                        ) {
                            val safeQty = qty
                            // The shown value is quantity times sale price: for example, 2.5 ×
                            // 10000 = 25000, which the Indonesian number format below renders as
                            // "Rp 25.000".
                            val kalkulasi = safeQty * hargaJual
                            Text(
                                safeQty.formatQty(), fontWeight = FontWeight.Bold,
                                style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                textAlign = TextAlign.End
                            )
                            Text(
                                "Rp ${
                                    NumberFormat.getNumberInstance(
                                        Locale(
                                            "id",
                                            "ID"
                                        )
                                    ).format(kalkulasi)
                                }",
                                maxLines = 1, fontWeight = FontWeight.ExtraBold,
                                style = MaterialTheme.typography.titleSmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant, // Menggunakan yang tegas
                                textAlign = TextAlign.End
                            )
                        }
                    } else {
                        // The standard layout for every code other than KEIKUNING (compared
                        // case-insensitively), with the image stretched to the row height that
                        // IntrinsicSize.Min allows.
                        BarangImage(
                            modifier = Modifier.fillMaxHeight(),
                            kode = item.kode,
                            kategori = item.kategori,
                            kodeLokasi = currentLokasi
                        )

                        // STRUCTURAL BOLD - Bagian Kiri
                        Column(
                            modifier = Modifier.weight(1f),
                            verticalArrangement = Arrangement.spacedBy(CommonUiDimens.space2xs)
                        ) {
                            // BAGIAN KIRI: Nama Barang (Tebal)
                            Column(
                                modifier = Modifier.weight(1f),
                                verticalArrangement = Arrangement.spacedBy(CommonUiDimens.space2xs)
                            ) {
                                // The name is capped at two lines so long names do not push the
                                // code and stock rows out of the shared weighted column.
                                Text(
                                    text = item.nama.cleanUpperCase(),
                                    style = MaterialTheme.typography.bodyLarge,
                                    fontWeight = FontWeight.SemiBold,
                                    color = MaterialTheme.colorScheme.onSurface,
                                    maxLines = 2,
                                    overflow = TextOverflow.Ellipsis
                                )
                                BarangMetaRow(
                                    kategori = item.kategori,
                                    subKategori = item.sub_kategori
                                )
                                CopyableText(
                                    copyText = item.kode,
                                    style = MaterialTheme.typography.bodySmall.copy(
                                        color = MaterialTheme.colorScheme.onSurfaceVariant
                                    ),
                                    modifier = Modifier.weight(1f)
                                ) { Text(item.kode, fontWeight = FontWeight.SemiBold) }
                            }
                            // Gets the full stock list plus the current location, so the
                            // per-location breakdown comes from the same data as the availability
                            // tint.
                            BarangTokoKantorQty(
                                stockList = stockList,
                                currentLokasi = currentLokasi
                            )
                        }

                        // STRUCTURAL BOLD - Bagian Kanan (Vertical Info)
                        Column(
                            modifier = Modifier.wrapContentWidth(),
                            horizontalAlignment = Alignment.End,
                            verticalArrangement = Arrangement.spacedBy(CommonUiDimens.space2xs)
                        ) {
                            // The base price is the second value of the unit pair, typed Any?, and
                            // is null when the item has no unit entry.
                            val hargaDasar = unitStockMapState.value[item.kode]?.second
                            // Price precedence: with showHPP the base price is always used;
                            // otherwise a customer-specific price wins when one exists; otherwise
                            // the base price. For example, with showHPP false and a customer price
                            // present, the customer price is shown.
                            var hargaCetak =
                                if (showHPP) hargaDasar?.formatRupiah()
                                else if (hargaCustomerMapState.value[item.kode] != null) hargaCustomerMapState.value[item.kode]?.formatRupiah()
                                else hargaDasar?.formatRupiah()

                            // A variant key mapped to an empty list replaces any price with "tanpa
                            // harga", and this overrides the showHPP and customer-price choice
                            // above.
                            if (hasVarianData) {
                                if (varianStockMapState.value[item.kode]?.isEmpty() ?: true) hargaCetak =
                                    "tanpa harga"
                            }
                            // The quantity label uses the total across all locations, unlike the
                            // tint, which follows the current location when one is set.
                            Text(
                                text = "Qty:${totalStokSemuaLokasi.formatQty()}".uppercase(),
                                style = MaterialTheme.typography.labelSmall,
                                fontWeight = FontWeight.Bold,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                textAlign = TextAlign.End
                            )
                            Box(
                                modifier = Modifier
                                    .wrapContentHeight(),
                                contentAlignment = Alignment.CenterEnd
                            ) {
                                // A null price, for example an item with no unit entry, shows as
                                // "-".
                                Text(
                                    text = hargaCetak ?: "-",
                                    maxLines = 3,
                                    style = MaterialTheme.typography.titleSmall,
                                    fontWeight = FontWeight.ExtraBold,
                                    color = MaterialTheme.colorScheme.primary,
                                    overflow = TextOverflow.Ellipsis,
                                    textAlign = TextAlign.End
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
