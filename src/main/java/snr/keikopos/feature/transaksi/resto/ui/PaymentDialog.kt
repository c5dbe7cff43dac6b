/*
 * Shows a bottom sheet where the cashier applies a final discount and records payment for a
 * restaurant bill, then reports the result through onBayar. The caller passes totals it has
 * already computed, and the sheet derives the payable total by subtracting the discount from
 * grandTotal. On every recomposition it recomputes the paid amount and the change from the
 * remembered text fields. The cash field starts at the exact total and follows discount edits
 * while it still holds that exact amount, and quick-denomination buttons add to it. Saving is
 * enabled only once the amount in the open tab covers the payable total.
 */
package snr.keikopos.feature.transaksi.resto.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.CustomInput
import snr.keikopos.global.ModernTab
import snr.keikopos.global.ModernTabItem
import snr.keikopos.global.formatCurrency
import snr.keikopos.theme.isianLembut
import snr.keikopos.theme.isianTegas
import snr.keikopos.ui2.theme.rememberErpColors

/**
 * Renders the payment sheet and hands back, in this order: the method key (tunai or non_tunai),
 * the total paid, the bank and the card/ref number (each null when blank), the final discount,
 * then the cash and card parts. At most one of the two parts is nonzero, because each is forced to
 * 0.0 when its tab is not open. Subtotal, pajakDaerah, service and ppn are only displayed;
 * grandTotal is the only total that enters the arithmetic.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PaymentDialog(
    subtotal: Double,
    pajakDaerah: Double,
    service: Double,
    ppn: Double,
    grandTotal: Double,
    bankList: List<String>,
    onDismiss: () -> Unit,
    onBayar: (String, Double, String?, String?, Double, Double, Double) -> Unit
) {
    // Colours from this palette replace the Material scheme only where
    // CommonUiDimens.isDesktopLayoutActive is true.
    val erp = rememberErpColors()
    // Holds the key of the selected tab. It must match the keys given to ModernTabItem below,
    // since isCardPayment compares it with the literal non_tunai.
    var metodeBayar by remember { mutableStateOf("tunai") }

    // Discount akhir sebelum pembayaran
    var discAkhirInput by remember { mutableStateOf("") }
    // Empty or non-numeric discount text counts as 0.0, so finalTotal equals grandTotal until a
    // number is typed.
    val discAkhir = (discAkhirInput.toDoubleOrNull() ?: 0.0).coerceAtMost(grandTotal)
    // The discount is capped at grandTotal, so finalTotal does not go below zero.
    val finalTotal = grandTotal - discAkhir

    // Cash inputs (format Rp)
    var cashInput by remember { mutableStateOf(formatCurrency(finalTotal)) }

    // Card payment inputs
    var cardInput by remember { mutableStateOf("") }

    // Bank selection (Adaptive)
    var selectedBank by remember { mutableStateOf(bankList.firstOrNull() ?: "") }
    // The bank and the card/ref number are sent to onBayar only when non-blank. An empty bankList
    // leaves selectedBank as an empty string, which is therefore reported as null.
    var noKartu by remember { mutableStateOf("") }

    val isCardPayment = metodeBayar == "non_tunai"
    // Keeps only the digits, so the "Rp " and thousands separators produced by formatCurrency are
    // removed and the digits read as a whole number. A decimal part would also lose its separator
    // and multiply the value, so this relies on the field holding whole rupiah. Text without digits
    // counts as 0.0.
    // Only the open tab's field is on screen, so only that one counts: a cash amount left in the
    // hidden cash field is not added to a non-cash payment (nor a card amount to a cash one).
    val cashAmount = if (isCardPayment) 0.0 else cashInput.filter { it.isDigit() }.toDoubleOrNull() ?: 0.0
    val cardAmount = if (isCardPayment) cardInput.toDoubleOrNull() ?: 0.0 else 0.0
    
    // Logic Kembali:
    // Bayar = Tunai + Non Tunai
    // Kembali = (Tunai + Non Tunai) - Total, hanya untuk pembayaran tunai
    val bayarAmount = cashAmount + cardAmount
    // Example: finalTotal 85000 with cash 100000 gives kembali 15000, while cash 50000 gives
    // -35000, which the indicator shows as KURANG 35000. A non-cash payment always reports 0.0
    // change.
    val kembali = if (!isCardPayment) bayarAmount - finalTotal else 0.0

    val quickAmounts = listOf(1000, 2000, 5000, 10000, 20000, 50000, 100000)

    // Wide screens get a sheet 45 percent of the screen width, and other screens 95 percent.
    CommonResponsiveSheet(
        true,
        onDismiss = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        isWideScreen = CommonUiDimens.isWideScreen,
        widthFraction = if (CommonUiDimens.isWideScreen) 0.45f else 0.95f
    ) {
        // On a phone in landscape the column takes the remaining sheet height, but no more than
        // 420dp. Together with the vertical scroll, this keeps fields below that height reachable
        // by scrolling.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .then(
                    if (CommonUiDimens.isAndroidPhoneLandscapeState) {
                        Modifier.weight(1f).heightIn(max = 420.dp)
                    } else Modifier
                )
                .padding(CommonUiDimens.spacingLg)
                .verticalScroll(rememberScrollState())
        ) {
            // Total Header
            Surface(
                shape = MaterialTheme.shapes.small,
                color = isianTegas(MaterialTheme.colorScheme.primaryContainer)
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth().padding(12.dp)
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text("TOTAL BAYAR", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
                        // The header shows finalTotal rather than grandTotal, so the figure drops
                        // as soon as a discount is typed.
                        Text(
                            formatCurrency(finalTotal),
                            color = if (CommonUiDimens.isDesktopLayoutActive) erp.accentPrimary else MaterialTheme.colorScheme.primary,
                            fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge
                        )
                    }
                    
                    // Detail Rincian jika ada pajak, service, PPN atau diskon akhir
                    if (pajakDaerah > 0 || service > 0 || ppn > 0 || discAkhir > 0) {
                        HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp))
                        SummaryRow("Subtotal", subtotal)
                        if (pajakDaerah > 0) SummaryRow("Pajak Daerah", pajakDaerah)
                        if (service > 0) SummaryRow("Service", service)
                        if (ppn > 0) SummaryRow("PPN", ppn)
                        // The discount is passed negated so that it displays as a deduction.
                        if (discAkhir > 0) SummaryRow("Disc Akhir", -discAkhir)
                    }
                }
            }

            Spacer(Modifier.height(8.dp))

            // Disc Akhir input (sebelum metode bayar)
            CustomInput(
                value = discAkhirInput,
                onValueChange = {
                    val cashWasExact = cashInput == formatCurrency(finalTotal)
                    discAkhirInput = it
                    if (cashWasExact) {
                        // The lambda still sees the old finalTotal, so the new total is recomputed
                        // from the typed text with the same cap. Example: with grandTotal 100000
                        // and the cash field showing the exact 100000, typing 10000 sets the cash
                        // field to the formatted 90000. A cash amount the cashier typed
                        // differently is left untouched.
                        cashInput = formatCurrency(grandTotal - (it.toDoubleOrNull() ?: 0.0).coerceAtMost(grandTotal))
                    }
                },
                label = "Discount Akhir (Rp)",
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                textAlign = TextAlign.End,
                modifier = Modifier.fillMaxWidth()
            )

            Spacer(Modifier.height(CommonUiDimens.spacingMd))

            // These keys are the values stored in metodeBayar and later sent to onBayar as the
            // method.
            val tabs = listOf(
                ModernTabItem("tunai", "Tunai", Icons.Default.Payments),
                ModernTabItem("non_tunai", "Non-Tunai", Icons.Default.CreditCard)
            )
            ModernTab(
                items = tabs,
                selectedKey = metodeBayar,
                onSelect = { metodeBayar = it },
                modifier = Modifier.fillMaxWidth(),
                false,
                false,
            )

            Spacer(Modifier.height(CommonUiDimens.spacingMd))

            // Both amount fields live in state declared above the tabs. Switching tabs therefore
            // keeps their text, and returning to a tab restores what was typed there.
            if (isCardPayment) {
                // -- CARD PAYMENT FIELDS --
                if (CommonUiDimens.isWideScreen) {
                    // Wide screens place the bank picker and the card/ref field side by side at
                    // equal width, while narrower screens stack them.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        CustomExposedDropdown(
                            label = "Bank",
                            value = selectedBank,
                            options = bankList,
                            onValueChange = { selectedBank = it },
                            placeholder = "Pilih bank",
                            modifier = Modifier.weight(1f)
                        )
                        CustomInput(
                            value = noKartu,
                            onValueChange = { noKartu = it },
                            label = "No. Kartu / Ref",
                            modifier = Modifier.weight(1f)
                        )
                    }
                } else {
                    CustomExposedDropdown(
                        label = "Bank",
                        value = selectedBank,
                        options = bankList,
                        onValueChange = { selectedBank = it },
                        placeholder = "Pilih bank",
                        modifier = Modifier.fillMaxWidth()
                    )
                    Spacer(Modifier.height(4.dp))
                    CustomInput(
                        value = noKartu,
                        onValueChange = { noKartu = it },
                        label = "No. Kartu / Ref",
                        modifier = Modifier.fillMaxWidth()
                    )
                }
                Spacer(Modifier.height(4.dp))
                // For non-cash payments this amount alone makes up bayarAmount, so it must reach
                // finalTotal before saving is enabled.
                CustomInput(
                    value = cardInput,
                    onValueChange = { cardInput = it },
                    label = "NON TUNAI",
                    textAlign = TextAlign.End,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    modifier = Modifier.fillMaxWidth()
                )
            } else {
                // -- CASH PAYMENT FIELDS --
                
                CustomInput(
                    value = cashInput,
                    onValueChange = { cashInput = it },
                    label = "JUMLAH BAYAR",
                    textAlign = TextAlign.End,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    modifier = Modifier.fillMaxWidth()
                )

                // Each denomination button adds to the amount already in the cash field:
                // non-digits are stripped, the denomination is added, and the sum is reformatted.
                // Example: a field showing the formatted 85000 becomes the formatted 95000 after
                // the 10000 button.
                Spacer(Modifier.height(6.dp))

                // Quick amount grid + Uang Pas (Rounded Tab Look)
                val addDenom: (Double) -> Unit = { denom ->
                    val current = cashInput.filter { it.isDigit() }.toDoubleOrNull() ?: 0.0
                    cashInput = formatCurrency(current + denom)
                }

                // The card groups the quick buttons into three rows: 1000 to 5000, then 10000 to
                // 50000, then 100000 beside Uang Pas.
                CommonSurfaceCard(modifier = Modifier.fillMaxWidth().heightIn(min = 50.dp), containerColor = isianTegas(MaterialTheme.colorScheme.surfaceVariant)) {
                    Column(modifier = Modifier.padding(8.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text("Pecahan Cepat", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelSmall)
                            // Reset writes a bare 0 rather than a formatted amount, and the digit
                            // filter reads either form as 0.0.
                            TextButton(
                                onClick = { cashInput = "0" },
                                modifier = Modifier.height(24.dp),
                                contentPadding = PaddingValues(horizontal = 8.dp)
                            ) {
                                Text("Reset", style = MaterialTheme.typography.labelSmall)
                            }
                        }

                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
                            listOf(1000, 2000, 5000).forEach { denom ->
                                OutlinedButton(onClick = { addDenom(denom.toDouble()) }, modifier = Modifier.weight(1f).height(32.dp), contentPadding = PaddingValues(0.dp)) {
                                    // Integer division turns the denomination into thousands for
                                    // the label; for example, 5000 becomes +5rb.
                                    Text("+${denom/1000}rb", style = MaterialTheme.typography.labelSmall)
                                }
                            }
                        }
                        
                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
                            listOf(10000, 20000, 50000).forEach { denom ->
                                OutlinedButton(onClick = { addDenom(denom.toDouble()) }, modifier = Modifier.weight(1f).height(32.dp), contentPadding = PaddingValues(0.dp)) {
                                    Text("+${denom/1000}rb", style = MaterialTheme.typography.labelSmall)
                                }
                            }
                        }

                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
                            OutlinedButton(onClick = { addDenom(100000.0) }, modifier = Modifier.weight(1f).height(32.dp), contentPadding = PaddingValues(0.dp)) {
                                Text("+100rb", style = MaterialTheme.typography.labelSmall)
                            }
                            // Uang Pas sets the field to the exact payable total. For a
                            // whole-rupiah total this makes kembali 0 and enables saving.
                            Button(onClick = { cashInput = formatCurrency(finalTotal) }, modifier = Modifier.weight(1f).height(32.dp), contentPadding = PaddingValues(0.dp)) {
                                Text("Uang Pas", style = MaterialTheme.typography.labelSmall)
                            }
                        }
                    }
                }

                Spacer(Modifier.height(CommonUiDimens.spacingSm))

                // Kembali Indicator (Rounded)
                val kembaliColor = if (kembali < 0) {
                    // A shortfall uses the danger or error colour. Anything else, including an
                    // exact payment, uses the success or tertiary colour, with the choice
                    // depending on whether the desktop layout is active.
                    if (CommonUiDimens.isDesktopLayoutActive) erp.semanticDanger else MaterialTheme.colorScheme.error
                } else {
                    if (CommonUiDimens.isDesktopLayoutActive) erp.semanticSuccess else MaterialTheme.colorScheme.tertiary
                }

                // The background is a soft tint of the same colour used for the label and the
                // amount.
                Surface(
                    shape = MaterialTheme.shapes.small,
                    color = isianLembut(kembaliColor)
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(12.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            if (kembali < 0) "KURANG" else "KEMBALI",
                            color = kembaliColor, fontWeight = FontWeight.Bold
                        )
                        // The label carries the sign, so the amount is shown as an absolute value.
                        Text(
                            formatCurrency(kotlin.math.abs(kembali)),
                            color = kembaliColor, fontSize = 16.sp, fontWeight = FontWeight.Bold
                        )
                    }
                }
            }

            Spacer(Modifier.height(CommonUiDimens.spacingMd))

            // Action Button (Rounded)
            val canSave = bayarAmount >= finalTotal
            // Saving requires the open tab's amount to reach finalTotal. When the discount equals
            // grandTotal, finalTotal is 0 and saving is enabled even with nothing paid. This click
            // handler only calls onBayar; closing the sheet is left to the caller or to onDismiss.
            CustomButton(
                text = "SIMPAN",
                onClick = {
                    onBayar(
                        metodeBayar,
                        bayarAmount,
                        selectedBank.takeIf { it.isNotBlank() },
                        noKartu.takeIf { it.isNotBlank() },
                        discAkhir,
                        cashAmount,
                        cardAmount
                    )
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = canSave
            )
        }
    }
}
