/*
 * Draws one row of a product list: the item at a given index, plus extra detail looked up in
 * several keyed maps held in MutableState. The constructor takes the item list, a selection
 * callback, the business type and the maps, and invoke renders the row for one index. Every map is
 * looked up by the item's kode, so a missing entry simply leaves out that section. Each map's
 * value is read inside the composable, so replacing a map's value recomposes the rows drawn from
 * it. The row ends with a divider placed after the clickable column.
 */
package snr.keikopos.feature.master

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import snr.keikopos.db.entities.BarangFarmasiEntity
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.formatNumber
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.models.SupplierModel
import snr.keikopos.models.v_BarangModel
import snr.keikopos.shared.repository.StockPerLokasi
import snr.keikopos.theme.garisTegas
import snr.keikopos.theme.isianTegas
import snr.keikopos.theme.statusRona
import snr.keikopos.theme.teksRedup

/**
 * Content of one row in the barang list: name and price, code/unit/supplier badges,
 * stock per location and the optional variant, batch, unit, price and pharmacy details.
 */
class BarangListItemContent(
    private val items: List<v_BarangModel>,
    private val onSelectBarang: (v_BarangModel) -> Unit,
    private val currentTipeUsaha: String,
    private val listSupplier: MutableState<List<SupplierModel>>,
    private val stockMap: MutableState<Map<String, List<StockPerLokasi>>>,
    private val varianStockMap: MutableState<Map<String, List<Pair<String, Double>>>>,
    private val batchStockMap: MutableState<Map<String, List<Triple<String, String?, Double>>>>,
    private val unitStockMap: MutableState<Map<String, Pair<Int, Double>>>,
    private val hargaCustomerMap: MutableState<Map<String, List<Pair<String, Double>>>>,
    private val multiPriceMap: MutableState<Map<String, List<Pair<String, Double>>>>,
    private val farmasiMap: MutableState<Map<String, BarangFarmasiEntity>>
) {
    /**
     * The operator form lets the instance be called like a function with an index. The index must
     * be within items' bounds, or items[index] throws IndexOutOfBoundsException before anything is
     * drawn.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val item: v_BarangModel = items[index]
        // The whole column is clickable, so a tap anywhere on the row, including badges and detail
        // lines, passes this item to onSelectBarang. The divider drawn after the column is outside
        // the click area.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onSelectBarang(item) }
                .padding(vertical = 12.dp, horizontal = 4.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) gives the name all the width the price leaves over, so a long name is
                // cut with an ellipsis instead of pushing the price off the row. A null name shows
                // as an empty string.
                Text(
                    text = item.nama ?: "",
                    modifier = Modifier
                        .weight(1.0f),
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.bodyMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // A null harga is not hidden; it is formatted as 0.0 and still shown in the
                // primary colour.
                Text(
                    text = formatThousandSeparator(item.harga ?: 0.0),
                    fontWeight = FontWeight.ExtraBold,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.primary
                )
            }
            Row(
                modifier = Modifier
                    .padding(top = 4.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The kode badge is always drawn, while the unit and supplier badges after it
                // appear only when they have text.
                BadgeBox(
                    text = item.kode,
                    color = MaterialTheme.colorScheme.onSurface
                )
                val satuanText = item.satuan
                if (!satuanText.isNullOrBlank()) {
                    BadgeBox(
                        text = satuanText,
                        color = MaterialTheme.colorScheme.secondary
                    )
                }
                // The supplier name is found by matching item.supplier against each supplier's
                // kode, and the first match wins. No match, or a blank name, leaves out the badge.
                val supplierNama = listSupplier.value.firstOrNull { supplier -> supplier.kode == item.supplier }?.nama
                if (!supplierNama.isNullOrBlank()) {
                    BadgeBox(
                        text = supplierNama,
                        color = MaterialTheme.colorScheme.primary,
                        fontSize = 10.sp,
                        tooltip = "Supplier barang ini — diisi otomatis dari transaksi pembelian terakhir."
                    )
                }
                // The weighted Spacer takes the free width, which pushes the stock badges to the
                // right end of the badge row.
                Spacer(modifier = Modifier.weight(1.0f))
                // An item with no entry in stockMap gets an empty list, so no stock badges are
                // drawn and totalStok is 0.0.
                val stokList: List<StockPerLokasi> = stockMap.value[item.kode] ?: emptyList()
                // For example, locations A with 5.0 and B with -2.0 give a totalStok of 3.0,
                // because negative stock is summed as it stands.
                val totalStok: Double = stokList.sumOf { stock -> stock.stok }
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // There is one badge per location, in list order, each labelled as lokasi, a
                    // colon and the formatted stock.
                    stokList.forEach { stock ->
                        BadgeBox(
                            text = stock.lokasi + ":" + formatThousandSeparator(stock.stok),
                            // Empty or negative stock uses the "habis" status colour
                            color = if (stock.stok <= 0.0) {
                                statusRona("habis").ink
                            } else {
                                MaterialTheme.colorScheme.tertiary
                            },
                            fontSize = 10.sp
                        )
                    }
                    // The Σ total appears only with two or more locations, since with one it would
                    // repeat that location's badge. The A 5.0 and B -2.0 case shows Σ followed by
                    // 3.0 passed through formatThousandSeparator.
                    if (stokList.size > 1) {
                        BadgeBox(
                            text = "Σ" + formatThousandSeparator(totalStok),
                            color = MaterialTheme.colorScheme.outline,
                            fontSize = 10.sp
                        )
                    }
                }
            }
            // Each Pair is destructured below as (label, stok). A null or empty list hides the
            // whole variant row, label included.
            val varianList = varianStockMap.value[item.kode]
            if (!varianList.isNullOrEmpty()) {
                Row(
                    modifier = Modifier
                        .padding(top = 2.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    Text(
                        text = "Varian:",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    for ((label, stok) in varianList) {
                        BadgeBox(
                            text = "$label: ${formatThousandSeparator(stok)}",
                            color = isianTegas(MaterialTheme.colorScheme.tertiary),
                            fontSize = 9.sp
                        )
                    }
                }
            }
            val batchList = batchStockMap.value[item.kode]
            if (!batchList.isNullOrEmpty()) {
                Row(
                    modifier = Modifier
                        .padding(top = 2.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    Text(
                        text = "Batch:",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    // Each Triple is (noBatch, lokasi, stok), where lokasi may be null.
                    for ((noBatch, lokasi, stok) in batchList) {
                        // Batch "B01" at location "G1" is labelled "B01 @G1". A null lokasi leaves
                        // just "B01".
                        val label = noBatch + (lokasi?.let { " @$it" } ?: "")
                        BadgeBox(
                            text = "$label: ${formatThousandSeparator(stok)}",
                            color = isianTegas(MaterialTheme.colorScheme.secondary),
                            fontSize = 9.sp
                        )
                    }
                }
            }
            // first is the number of units shown before "unit", and second is a quantity shown in
            // parentheses. A count of zero or less hides the row even when the quantity is
            // non-zero.
            val unitInfo = unitStockMap.value[item.kode]
            if (unitInfo != null && unitInfo.first > 0) {
                Row(
                    modifier = Modifier
                        .padding(top = 2.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    Text(
                        text = "Unit:",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    BadgeBox(
                        text = "${unitInfo.first} unit (${formatThousandSeparator(unitInfo.second)})",
                        color = isianTegas(MaterialTheme.colorScheme.tertiary),
                        fontSize = 9.sp
                    )
                }
            }
            // Only customer prices that are set and differ from the base price
            val customPrices = hargaCustomerMap.value[item.kode]?.filter { price ->
                price.second > 0.0 && price.second != (item.harga ?: 0.0)
            }
            // With a base harga of 10000.0, the entries A 10000.0, B 9500.0 and C 0.0 leave only
            // B, so the row reads "Harga: B: " followed by 9500.0 formatted.
            if (!customPrices.isNullOrEmpty()) {
                Row(
                    modifier = Modifier
                        .padding(top = 2.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    // All prices are joined on one line with "  ·  " between them, and maxLines 1
                    // with an ellipsis cuts off entries that do not fit instead of wrapping them.
                    Text(
                        text = "Harga: " + customPrices.joinToString("  ·  ") { price ->
                            "${price.first}: ${formatThousandSeparator(price.second)}"
                        },
                        modifier = Modifier.weight(1.0f),
                        style = MaterialTheme.typography.labelSmall,
                        color = teksRedup(MaterialTheme.colorScheme.onSurfaceVariant),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
            // Unlike the customer prices, multi prices are shown without filtering, so zero values
            // and values equal to the base price still appear.
            val multiPrices = multiPriceMap.value[item.kode]
            if (!multiPrices.isNullOrEmpty()) {
                Row(
                    modifier = Modifier
                        .padding(top = 2.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    Text(
                        text = "Multi: " + multiPrices.joinToString("  ·  ") { price ->
                            "${price.first}: ${formatThousandSeparator(price.second)}"
                        },
                        modifier = Modifier.weight(1.0f),
                        style = MaterialTheme.typography.labelSmall,
                        color = teksRedup(MaterialTheme.colorScheme.onSurfaceVariant),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
            // Pharmacy details are shown only for the APOTEK business type
            if (currentTipeUsaha == "APOTEK") {
                // With no farmasi entry for this kode, no pharmacy detail is drawn, even for the
                // APOTEK type.
                val farmasi = farmasiMap.value[item.kode]
                if (farmasi != null) {
                    // An unknown or null kategoriObat gives no label, and that hides the whole
                    // category row, including the indikasi and aturanPakai text. The BPOM/HET row
                    // below does not depend on it.
                    val kategoriLabel: String? = when (farmasi.kategoriObat) {
                        "OBAT_BEBAS" -> "Obat Bebas"
                        "OBAT_TERBATAS" -> "Obat Terbatas"
                        "OBAT_KERAS" -> "Obat Keras"
                        "NARKOTIKA" -> "Narkotika"
                        "PSIKOTROPIKA" -> "Psikotropika"
                        "OBAT_HERBAL" -> "Obat Herbal"
                        else -> null
                    }
                    // The colour is chosen by the same keys as the label, so a new category must
                    // be added to both whens. Otherwise it gets no badge, or it falls back to
                    // outline.
                    val kategoriColor: Color = when (farmasi.kategoriObat) {
                        "OBAT_BEBAS" -> Color(0xFF4CAF50)
                        "OBAT_TERBATAS" -> Color(0xFFFFC107)
                        "OBAT_KERAS" -> Color(0xFFF44336)
                        "NARKOTIKA" -> Color(0xFFB71C1C)
                        "PSIKOTROPIKA" -> Color(0xFFFF9800)
                        "OBAT_HERBAL" -> Color(0xFF2196F3)
                        else -> MaterialTheme.colorScheme.outline
                    }
                    if (kategoriLabel != null) {
                        Row(
                            modifier = Modifier
                                .padding(top = 2.dp)
                                .fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(4.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            BadgeBox(
                                text = kategoriLabel,
                                color = kategoriColor,
                                fontSize = 10.sp
                            )
                            // indikasi is cut to its first 30 characters and aturanPakai to 25
                            // before they are joined with " | ". A null field is dropped, so
                            // either one can appear alone.
                            val infoParts = listOfNotNull(
                                farmasi.indikasi?.take(30),
                                farmasi.aturanPakai?.take(25)
                            )
                            // The category badge is drawn even when both texts are null; only the
                            // text beside it is skipped.
                            if (infoParts.isNotEmpty()) {
                                Text(
                                    text = infoParts.joinToString(" | "),
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis
                                )
                            }
                        }
                    }
                    // The BPOM number and HET are shown whatever the category. HET goes through
                    // formatNumber, not formatThousandSeparator as the prices above do.
                    val regParts = listOfNotNull(
                        farmasi.noRegBpom?.let { noReg -> "BPOM: $noReg" },
                        farmasi.het?.let { het -> "HET: ${formatNumber(het)}" }
                    )
                    // If both values are null the row is omitted. This row has no ellipsis, so a
                    // long line is clipped by maxLines alone.
                    if (regParts.isNotEmpty()) {
                        Row(
                            modifier = Modifier.padding(top = 1.dp)
                        ) {
                            Text(
                                text = regParts.joinToString(" | "),
                                style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.outline,
                                maxLines = 1
                            )
                        }
                    }
                }
            }
        }
        // The divider is drawn after every row, the last one included, and it is outside the
        // clickable column.
        HorizontalDivider(color = garisTegas(MaterialTheme.colorScheme.outlineVariant))
    }
}
