/*
 * Shows a split-bill bottom sheet that divides a restaurant cart among two to six people, either
 * equally from the already computed grand total or by giving each cart line to one person. Local
 * Compose state holds the mode, the head count and a map from cart index to person name, and any
 * item missing from that map belongs to the first person. Each person's row has a pay button that
 * passes the person's label, the items they pay for and the amount to onBayar. The sheet is always
 * passed isVisible = true, so closing it is left to onDismiss.
 */
package snr.keikopos.feature.transaksi.resto.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import snr.keikopos.feature.transaksi.resto.CartItem
import snr.keikopos.feature.transaksi.resto.RestoTaxConfig
import snr.keikopos.feature.transaksi.resto.TaxResult
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomOutlinedButton
import snr.keikopos.global.ModernTab
import snr.keikopos.global.ModernTabItem
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.style.glassCardBorder
import snr.keikopos.global.style.isGlassStyle
import snr.keikopos.theme.isianLembut
import snr.keikopos.theme.neonAqua
import snr.keikopos.theme.orangeMaterial
import snr.keikopos.theme.teksRedup
import snr.keikopos.ui2.theme.erpTabularTextStyle
import snr.keikopos.ui2.theme.rememberErpColors

@Composable
fun SplitBillDialog(
    cartItems: List<CartItem>,
    tax: TaxResult,
    taxConfig: RestoTaxConfig,
    onDismiss: () -> Unit,
    onBayar: (orangLabel: String, items: List<CartItem>, amount: Double) -> Unit
) {
    // The ERP palette is read only in branches where the desktop layout is active; other layouts
    // fall back to MaterialTheme colors.
    val erp = rememberErpColors()
    // Only "rata" is matched explicitly below; every other value, including the tab id "item",
    // renders the per-item view.
    var splitMode by remember { mutableStateOf("rata") } // "rata" or "item"
    // Starts at 2, the lowest count the selector buttons offer.
    var orangCount by remember { mutableIntStateOf(2) }
    // Keyed on orangCount, so the list is rebuilt when the count changes, e.g. 3 gives Orang 1,
    // Orang 2, Orang 3.
    val orangNames = remember(orangCount) { (1..orangCount).map { "Orang $it" } }
    // Absent keys mean the first person, so an empty map puts the whole cart on Orang 1.
    var assignments by remember { mutableStateOf<Map<Int, String>>(emptyMap()) } // itemIndex -> orangName

    // This sums harga * qty over the items resolved to this person, with the same default-to-first
    // rule the list uses. Tax and charges on that subtotal come from the same taxConfig.hitung that
    // simpanPembayaranResto uses for this person's sale, so the amount paid equals the saved total.
    fun getPerItemTotal(orang: String): Double =
        cartItems.mapIndexedNotNull { idx, item ->
            val assignedTo = assignments[idx] ?: orangNames.first()
            // Each line counts as harga * qty; e.g. 2 x 15000 and 1 x 20000 both on Orang 1 give
            // own = 50000, then the taxed grand total of that. A person with no items stays at 0
            // without calling hitung, which hides their row further down.
            if (assignedTo == orang) item.harga * item.qty else null
        }.sum().let { own -> if (own > 0) taxConfig.hitung(own).grandTotal else own }

    // The sheet state skips the partially expanded position so the sheet opens fully; width is
    // half the screen on wide screens and 95% otherwise.
    CommonResponsiveSheet(
        isVisible = true,
        onDismiss = onDismiss,
        sheetState = rememberModalBottomSheetState(true),
        isWideScreen = CommonUiDimens.isWideScreen(),
        widthFraction = if (CommonUiDimens.isWideScreen()) 0.5f else 0.95f
    ) {
        Column(Modifier.padding(CommonUiDimens.spacingLg)) {
            Text("SPLIT BILL",
                color = if (CommonUiDimens.isDesktopLayoutActive()) erp.textPrimary else Color.Unspecified,
                style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(CommonUiDimens.spacingSm))

            // Mode tabs
            val modeTabs = listOf(
                ModernTabItem(id = "rata", title = "Bagi Rata"),
                ModernTabItem(id = "item", title = "Per Item")
            )
            // Switching tabs leaves assignments untouched, so returning to Per Item shows the
            // earlier choices.
            ModernTab(items = modeTabs, selectedKey = splitMode,
                onSelect = { splitMode = it }, modifier = Modifier.fillMaxWidth(),
                scrollable = false)
            Spacer(Modifier.height(CommonUiDimens.spacingSm))

            // Orang count selector (relevant for both modes)
            Text("Berapa orang:", style = MaterialTheme.typography.labelMedium)
            Spacer(Modifier.height(4.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // Five buttons, for 2 through 6 people.
                for (n in 2..6) {
                    // The count and the assignments change together; otherwise an item left on
                    // "Orang 4" after dropping to three people would match no current name and be
                    // counted in no one's total.
                    CustomOutlinedButton(text = "$n",
                        onClick = { orangCount = n; assignments = emptyMap() },
                        contentColor = if (CommonUiDimens.isDesktopLayoutActive()) (if (orangCount == n) erp.accentPrimary else erp.textPrimary) else (if (orangCount == n) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface),
                        containerColor = if (CommonUiDimens.isDesktopLayoutActive()) (if (orangCount == n) isianLembut(erp.accentPrimary) else MaterialTheme.colorScheme.surfaceVariant) else (if (orangCount == n) isianLembut(MaterialTheme.colorScheme.primary) else MaterialTheme.colorScheme.surfaceVariant))
                }
            }
            Spacer(Modifier.height(CommonUiDimens.spacingSm))

            when (splitMode) {
                "rata" -> {
                    // Part 1: Bagi rata
                    val perOrang = tax.grandTotal / orangCount
                    Surface(shape = MaterialTheme.shapes.small, color = MaterialTheme.colorScheme.tertiaryContainer,
                        border = if (isGlassStyle()) glassCardBorder else null) {
                        Text("Per orang: Rp ${formatCurrency(perOrang)}",
                            modifier = Modifier.fillMaxWidth().padding(12.dp),
                            style = if (CommonUiDimens.isDesktopLayoutActive()) erpTabularTextStyle(MaterialTheme.typography.titleMedium) else MaterialTheme.typography.titleMedium,
                            fontWeight = FontWeight.Bold,
                            color = if (CommonUiDimens.isDesktopLayoutActive()) erp.textPrimary else Color.Unspecified,
                            textAlign = TextAlign.Center)
                    }
                    Spacer(Modifier.height(CommonUiDimens.spacingSm))
                    // Every person gets the same amount, and each button passes the whole
                    // cartItems list rather than a share of it.
                    orangNames.forEach { nama ->
                        Row(Modifier.fillMaxWidth().padding(vertical = 2.dp),
                            horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                            Text(nama, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Bold)
                            CustomButton(text = "Bayar Rp ${formatCurrency(perOrang)}",
                                onClick = { onBayar(nama, cartItems, perOrang) })
                        }
                    }
                }
                else -> {
                    // Part 2: Per item assignment
                    Text("Tap item untuk pindah ke orang lain:",
                        style = MaterialTheme.typography.labelSmall, color = teksRedup(MaterialTheme.colorScheme.onSurface))
                    Spacer(Modifier.height(4.dp))

                    LazyColumn(modifier = Modifier.fillMaxWidth()) {
                        // Rows are indexed by cart position, the same key used in assignments.
                        items(cartItems.size) { idx ->
                            val item = cartItems[idx]
                            // Uses the same default-to-first rule as getPerItemTotal and the Bayar
                            // filter, so the chip, the total and the paid items agree.
                            val assignedTo = assignments[idx] ?: orangNames.first()
                            val orangIdx = orangNames.indexOf(assignedTo)
                            // The first five people get distinct colors; the sixth (index 5) falls
                            // to surfaceVariant.
                            val chipColor = when (orangIdx) {
                                0 -> MaterialTheme.colorScheme.primary
                                1 -> MaterialTheme.colorScheme.tertiary
                                2 -> neonAqua
                                3 -> orangeMaterial
                                4 -> MaterialTheme.colorScheme.error
                                else -> MaterialTheme.colorScheme.surfaceVariant
                            }
                            Surface(modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp)
                                .clickable {
                                    // Cycles to the next person and wraps, e.g. with three people
                                    // Orang 3 at index 2 gives (2 + 1) % 3 = 0, back to Orang 1.
                                    // assignedTo is the value captured when this row was composed.
                                    val nextIdx = (orangNames.indexOf(assignedTo) + 1) % orangCount
                                    // A new map is built with plus instead of mutating the old
                                    // one, so assigning the state triggers recomposition.
                                    assignments = assignments + (idx to orangNames[nextIdx])
                                },
                                shape = MaterialTheme.shapes.extraSmall,
                                color = isianLembut(chipColor)) {
                                Row(Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
                                    horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                                    Column(Modifier.weight(1f)) {
                                        Text(item.namaBarang, style = MaterialTheme.typography.bodySmall, fontWeight = FontWeight.Medium)
                                        Text("x${item.qty}  Rp ${formatCurrency(item.harga * item.qty)}", style = MaterialTheme.typography.labelSmall)
                                    }
                                    Surface(shape = MaterialTheme.shapes.extraSmall, color = chipColor) {
                                        Text(assignedTo, modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
                                            style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onPrimary)
                                    }
                                }
                            }
                        }
                    }

                    Spacer(Modifier.height(CommonUiDimens.spacingSm))
                    // Totals are recomputed for every person on each recomposition, and a person
                    // whose total is 0 gets no row or pay button.
                    orangNames.forEach { nama ->
                        val total = getPerItemTotal(nama)
                        if (total > 0) {
                            Row(Modifier.fillMaxWidth().padding(vertical = 2.dp),
                                horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                                Text("$nama:", style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Bold)
                                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                                    Text("Rp ${formatCurrency(total)}", style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Bold)
                                    CustomButton(text = "Bayar",
                                        onClick = {
                                            val itemsForOrang = cartItems.filterIndexed { idx, _ ->
                                                (assignments[idx] ?: orangNames.first()) == nama
                                            }
                                            onBayar(nama, itemsForOrang, total)
                                        })
                                }
                            }
                        }
                    }
                }
            }

            Spacer(Modifier.height(CommonUiDimens.spacingSm))
            // The only control here that calls onDismiss; the Bayar buttons call onBayar alone and
            // leave the sheet open.
            CustomButton(text = "TUTUP", onClick = onDismiss, modifier = Modifier.fillMaxWidth())
        }
    }
}
