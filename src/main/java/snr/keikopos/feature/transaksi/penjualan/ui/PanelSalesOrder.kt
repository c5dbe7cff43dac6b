/*
 * Renders the Sales Order side panel entirely from a PenjualanState snapshot: a header with the
 * document number and a status badge, a totals summary, ship-date and note inputs, stock warnings,
 * and the action buttons. The panel holds no editable state of its own. Edits and actions go to
 * PenjualanViewModel callbacks, or to the top-level print and preview functions, and the panel
 * then recomposes from the new state. The soReadOnly flag chooses between two layouts. In edit
 * mode the inputs are enabled and the save, print, preview and cancel buttons show. In view mode
 * the inputs are locked and at most one create-invoice button shows. SummaryRow lays out each
 * label and value pair of the totals block.
 */
package snr.keikopos.feature.transaksi.penjualan.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.keikopos.feature.transaksi.penjualan.cetakSuratPesananDariLayar
import snr.keikopos.feature.transaksi.penjualan.previewSuratPesananHtml
import snr.keikopos.feature.transaksi.penjualan.PenjualanState
import snr.keikopos.feature.transaksi.penjualan.PenjualanViewModel
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomButtonVariant
import snr.keikopos.global.CustomDateInput
import snr.keikopos.global.CustomInput
import snr.keikopos.global.CustomOutlinedButton
import snr.keikopos.global.formatCurrency
import snr.keikopos.theme.KeikoTheme
import snr.keikopos.theme.statusRona

/**
 * Panel halaman "Sales Order".
 *
 * Mode edit (soReadOnly=false):
 *  - Input: Tgl Kirim, Catatan; tombol Cetak/Simpan, Cetak tanpa simpan, Pratinjau HTML, Batal SO (F2).
 *
 * Mode lihat (soReadOnly=true):
 *  - Input terkunci; tombol diganti "BUAT FAKTUR DARI SO INI" (jika [onCreateFaktur] diberikan).
 */
@Composable
fun SalesOrderPanel(
    state: PenjualanState,
    viewModel: PenjualanViewModel,
    simpanFocusRequester: FocusRequester,
    cetakFocusRequester: FocusRequester? = null,
    onCreateFaktur: (() -> Unit)? = null,
) {
    // readOnly is read once and drives four things: the badge text, whether the two inputs are
    // enabled, the view-only notice, and which button set is shown.
    val readOnly = state.soReadOnly
    // Wrapping the FocusRequester in remember keeps the same instance across recompositions. It is
    // attached to the Tgl Kirim date input below.
    val tglKirimFr = remember { FocusRequester() }
    Column(
        verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm),
        modifier = Modifier
            .padding(12.dp)
            .verticalScroll(rememberScrollState())
    ) {
        // Header
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = state.noTrx,
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.Bold,
            )
            // Status badge: OPEN / TERKIRIM (sudah difakturkan) / BATAL
            val statusSO = when {
                // The branch order matters. A read-only order shows TERKIRIM even when soStatus is
                // "BATAL", because the readOnly branch is checked first. Any soStatus other than
                // "BATAL" falls through to OPEN.
                readOnly -> "TERKIRIM"
                state.soStatus == "BATAL" -> "BATAL"
                else -> "OPEN"
            }
            // The same status string picks the badge colours. Its ink is passed as the text
            // colour, and the whole rona object is passed as well.
            val ronaSO = statusRona(statusSO)
            BadgeBox(
                text = statusSO,
                ronaSO.ink,
                tooltip = when (statusSO) {
                    "TERKIRIM" -> "Pesanan sudah difakturkan (punya nomor nota)"
                    "BATAL" -> "Pesanan dibatalkan"
                    else -> "Pesanan belum difakturkan"
                },
                rona = ronaSO,
            )
        }

        // Ringkasan total
        Column(
            verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs),
            modifier = Modifier.fillMaxWidth(),
        ) {
            // Every amount in this block goes through formatCurrency, so the display format is set
            // in one place outside this panel.
            SummaryRow("Subtotal", formatCurrency(state.subTotal))
            // The minus sign is prepended by hand rather than taken from the value. A zero
            // discount still renders as "-" followed by the formatted zero.
            SummaryRow("Diskon Item", "-${formatCurrency(state.discountTotal)}")
            // The PPN row appears only when the separated tax amount is positive, so a zero or
            // negative value hides it. The label takes the rate as it is stored: with ppnRate 11
            // it reads "PPN 11%".
            if (state.ppnTerpisah.ppn > 0) {
                SummaryRow("PPN ${state.ppnRate}%", formatCurrency(state.ppnTerpisah.ppn))
            }
            // highlight = true makes the grand total the most prominent row. SummaryRow switches
            // both of its texts to the primary colour and bold for it.
            SummaryRow(
                "TOTAL PESANAN",
                formatCurrency(state.grandTotal),
                highlight = true
            )
        }

        // Field SO khusus
        CustomDateInput(
            value = state.soTglKirim,
            onValueChange = { viewModel.onSoTglKirimChange(it) },
            label = "Tgl Kirim",
            enabled = !readOnly,
            tooltip = "Rencana tanggal pengiriman barang ke pelanggan",
            modifier = Modifier.fillMaxWidth().focusRequester(tglKirimFr),
        )
        // Like the date input, this field displays the value stored in state and forwards each
        // change to the view model. It is disabled rather than hidden in view mode, so the saved
        // note stays visible.
        CustomInput(
            value = state.soCatatan,
            onValueChange = { viewModel.onSoCatatanChange(it) },
            label = "Catatan",
            enabled = !readOnly,
            tooltip = "Catatan pesanan (opsional) — ikut tercetak di Surat Pesanan",
            modifier = Modifier.fillMaxWidth(),
        )

        if (readOnly) {
            Text(
                text = "Sales Order ini sudah difakturkan — data hanya bisa dilihat.",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.tertiary,
            )
        }
        // Stock shortages are only shown as a warning. The save buttons below ignore
        // soStokWarning, so an order can still be saved while shortages are listed.
        if (state.soStokWarning.isNotEmpty()) {
            Column(verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXXs)) {
                Text(
                    text = "Stok kurang (pesanan tetap bisa disimpan):",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.error,
                    fontWeight = FontWeight.Bold,
                )
                // Only the first four warnings are listed. With six warnings, four lines appear
                // and nothing indicates the other two.
                state.soStokWarning.take(4).forEach { w ->
                    Text(
                        text = w,
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.error,
                    )
                }
            }
        }

        Spacer(modifier = Modifier.height(CommonUiDimens.spacingXs))

        // In view mode, passing a null onCreateFaktur leaves the panel with no action button at
        // all.
        if (readOnly) {
            // Mode lihat: hanya satu tombol — Buat Faktur
            if (onCreateFaktur != null) {
                CustomOutlinedButton(
                    text = "BUAT FAKTUR DARI SO INI",
                    onClick = onCreateFaktur,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        } else {
            // Tombol simpan + cetak dan simpan saja
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs),
                modifier = Modifier.fillMaxWidth(),
            ) {
                // Modifier.weight is only available inside the Row scope, which is why this
                // modifier is built here. The focus requester is chained on only when the caller
                // supplied one, so callers that pass nothing still get an equal-width button.
                val cetakModifier = Modifier.weight(1f).let { if (cetakFocusRequester != null) it.focusRequester(cetakFocusRequester) else it }
                // Both save buttons read the same isSaving flag, so both show a loading state
                // while either save runs. Both are also disabled while the cart is empty. This
                // button passes cetakAfterSave = true, leaving printing to the view model after
                // the save.
                CustomButton(
                    text = "CETAK (SP)",
                    onClick = { viewModel.saveSalesOrder(cetakAfterSave = true) },
                    isLoading = state.isSaving,
                    enabled = state.cartItems.isNotEmpty(),
                    containerColor = KeikoTheme.extraColors.success,
                    modifier = cetakModifier,
                    tooltip = "Simpan Sales Order + cetak Surat Pesanan (Enter pada tombol ini)",
                )
                // Unlike cetakFocusRequester, simpanFocusRequester is required and is always
                // attached. A caller can therefore always move focus to this save-only button.
                CustomButton(
                    text = "SIMPAN (F10)",
                    onClick = { viewModel.saveSalesOrder(cetakAfterSave = false) },
                    isLoading = state.isSaving,
                    enabled = state.cartItems.isNotEmpty(),
                    modifier = Modifier.weight(1f).focusRequester(simpanFocusRequester),
                    tooltip = "Simpan dokumen Sales Order tanpa mencetak — stok & jurnal belum bergerak",
                )
            }

            // Cetak + pratinjau HTML dari isi layar tanpa harus menyimpan dokumen.
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs),
                modifier = Modifier.fillMaxWidth(),
            ) {
                // This prints straight from the view model's current screen data. saveSalesOrder
                // is not called, so nothing is persisted and isSaving is not involved.
                CustomOutlinedButton(
                    text = "CETAK (TANPA SIMPAN)",
                    onClick = { cetakSuratPesananDariLayar(viewModel) },
                    enabled = state.cartItems.isNotEmpty(),
                    modifier = Modifier.weight(1f),
                    tooltip = "Cetak Surat Pesanan dari isi layar tanpa menyimpan dokumen",
                )
                // The preview shares the print button's cart-not-empty condition. It also receives
                // the view model directly rather than a state snapshot.
                CustomOutlinedButton(
                    text = "PRATINJAU (HTML)",
                    onClick = { previewSuratPesananHtml(viewModel) },
                    enabled = state.cartItems.isNotEmpty(),
                    modifier = Modifier.weight(1f),
                    tooltip = "Lihat Surat Pesanan di peramban (bukan cetak ke printer)",
                )
            }

            // Batal SO
            CustomButton(
                text = "BATAL SO (F2)",
                onClick = { viewModel.confirmCancel(false) },
                variant = CustomButtonVariant.Danger,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

/**
 * SpaceBetween pushes the label to the left edge and the value to the right edge of the full-width
 * row.
 */
@Composable
private fun SummaryRow(label: String, value: String, highlight: Boolean = false) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The highlight flag switches style, colour and weight together. A plain row therefore
        // always looks the same, and only the highlighted row differs.
        Text(
            text = label,
            style = if (highlight) MaterialTheme.typography.labelLarge else MaterialTheme.typography.labelMedium,
            color = if (highlight) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
            fontWeight = if (highlight) FontWeight.Bold else FontWeight.Normal,
        )
        // A highlighted value uses headlineSmall, which is larger than its labelLarge label. The
        // total amount therefore stands out more than its caption.
        Text(
            text = value,
            style = if (highlight) MaterialTheme.typography.headlineSmall else MaterialTheme.typography.labelMedium,
            color = if (highlight) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
            fontWeight = if (highlight) FontWeight.Bold else FontWeight.Normal,
        )
    }
}
