/*
 * Shows a sheet that merges the carts of several restaurant tables into one bill and pays them
 * together. Tables that have cart items become toggle chips, and the set of chosen table ids
 * decides which items are flattened into the combined list. That list gives the subtotal, and the
 * tax config turns the subtotal into the tax breakdown. The pay button hands the items, the
 * amounts and the chosen ids to onBayar, and closing the sheet goes through onDismiss.
 */
package snr.keikopos.feature.transaksi.resto.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.keikopos.db.entities.MejaEntity
import snr.keikopos.feature.transaksi.resto.CartItem
import snr.keikopos.feature.transaksi.resto.RestoTaxConfig
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.style.getGlassCardBorder
import snr.keikopos.global.style.isGlassStyle
import snr.keikopos.ui2.theme.erpTabularTextStyle
import snr.keikopos.ui2.theme.rememberErpColors

/**
 * The five Double arguments of onBayar are, in order, subtotal, regional tax, service, ppn and
 * grand total.
 */
@Composable
fun GabungBillDialog(
    cartPerMeja: Map<String, List<CartItem>>,
    listMeja: List<MejaEntity>,
    currentMejaId: String,
    taxConfig: RestoTaxConfig,
    onDismiss: () -> Unit,
    onBayar: (List<CartItem>, Double, Double, Double, Double, Double, Set<String>) -> Unit
) {
    // A table is offered only if its cart exists and has at least one line, and the chips keep the
    // order of listMeja.
    val mejaWithItems = listMeja.filter { cartPerMeja[it.id]?.isNotEmpty() == true }
    val erp = rememberErpColors()
    // The current table starts out selected, unless no table id was given
    var selectedMejaIds by remember { mutableStateOf(setOfNotNull(currentMejaId.takeIf { it.isNotBlank() })) }

    // Items are gathered table by table in listMeja order. A selected id with no matching table
    // that has items adds nothing here, yet it is still included in the set passed to onBayar.
    val selectedItems = mejaWithItems
        .filter { it.id in selectedMejaIds }
        .flatMap { cartPerMeja[it.id] ?: emptyList() }

    // The subtotal sums price times quantity, so lines of 15000 x 2 and 10000 x 1 give 40000.0,
    // and an empty selection gives 0.0.
    val subtotal = selectedItems.sumOf { it.harga * it.qty }
    // The tax breakdown is remembered with subtotal as its key, so it is recomputed only when the
    // combined subtotal changes.
    val tax = remember(subtotal) { taxConfig.hitung(subtotal) }

    // The sheet is always shown while this composable is present, so closing it depends on the
    // caller reacting to onDismiss.
    CommonResponsiveSheet(
        isVisible = true,
        onDismiss = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        isWideScreen = CommonUiDimens.isWideScreen,
        widthFraction = if (CommonUiDimens.isWideScreen) 0.45f else 0.95f
    ) {
        Column(modifier = Modifier.padding(CommonUiDimens.spacingLg)) {
            Text(
                "GABUNG BILL",
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium,
                color = if (CommonUiDimens.isDesktopLayoutActive) erp.textPrimary else Color.Unspecified,
            )
            Spacer(Modifier.height(4.dp))
            Spacer(Modifier.height(4.dp))
            Text("Pilih meja:", style = MaterialTheme.typography.labelMedium)
            Spacer(Modifier.height(4.dp))

            LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                items(mejaWithItems) { meja ->
                    val selected = meja.id in selectedMejaIds
                    // Each click toggles this table's id in the set, and since it is a set an id
                    // can never be added twice.
                    FilterChip(
                        selected = selected,
                        onClick = {
                            selectedMejaIds = if (selected) selectedMejaIds - meja.id else selectedMejaIds + meja.id
                        },
                        label = { Text("${meja.id} (${cartPerMeja[meja.id]?.size ?: 0})") }
                    )
                }
            }
            Spacer(Modifier.height(CommonUiDimens.spacingSm))

            Surface(
                color = MaterialTheme.colorScheme.primaryContainer,
                shape = MaterialTheme.shapes.small,
                border = if (isGlassStyle()) getGlassCardBorder() else null
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth().padding(12.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text("TOTAL GABUNGAN", style = MaterialTheme.typography.labelMedium)
                    // The headline amount is the grand total after tax and service, not the raw
                    // subtotal.
                    Text(
                        "Rp ${formatCurrency(tax.grandTotal)}",
                        style = if (CommonUiDimens.isDesktopLayoutActive) erpTabularTextStyle(MaterialTheme.typography.headlineSmall) else MaterialTheme.typography.headlineSmall,
                        fontWeight = FontWeight.Bold,
                        color = if (CommonUiDimens.isDesktopLayoutActive) erp.textPrimary else Color.Unspecified,
                    )
                }
            }
            Spacer(Modifier.height(CommonUiDimens.spacingSm))

            LazyColumn(modifier = Modifier.fillMaxWidth()) {
                items(selectedItems) { item -> CartItemRow(item) }
            }
            Spacer(Modifier.height(CommonUiDimens.spacingSm))

            // This row shows the subtotal from the tax result, while onBayar receives the locally
            // summed subtotal.
            SummaryRow(label = "Subtotal", value = tax.subtotal)
            // Regional tax and service rows appear only when their amount is above zero. PPN gets
            // no row here, though it is still passed to onBayar.
            if (tax.pajakDaerah > 0.0) {
                SummaryRow("Pajak Daerah", tax.pajakDaerah)
            }
            if (tax.service > 0.0) {
                SummaryRow("Service", tax.service)
            }
            HorizontalDivider(Modifier.padding(vertical = 2.dp))
            SummaryRow(label = "TOTAL", value = tax.grandTotal, isBold = true)
            Spacer(Modifier.height(CommonUiDimens.spacingMd))

            // Paying passes the currently selected items together with the amounts computed in
            // this composition.
            CustomButton(
                "BAYAR GABUNGAN",
                onClick = {
                    onBayar(
                        selectedItems,
                        subtotal,
                        tax.pajakDaerah,
                        tax.service,
                        tax.ppn,
                        tax.grandTotal,
                        selectedMejaIds
                    )
                },
                modifier = Modifier.fillMaxWidth()
            )
        }
    }
}
