/*
 * Renders the per-stage receipt history of one production order as rows of status pills. Each row
 * can offer an edit button and a cancel button, depending on the order status and on whether it is
 * the latest stage. A stage whose id equals editTahapId also gets an inline correction form. The
 * form's text fields are backed by MutableState objects owned by the caller, so every row shares
 * the same edit buffers. The save button hands those buffers, the stage and the order to
 * simpanKoreksiTerima through the given CoroutineScope.
 */
package snr.keikopos.feature.produksi

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.db.entities.ProductionResultEntity
import snr.keikopos.feature.laporan.generator.formatReportNumber
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.formatCurrency
import snr.keikopos.ui2.components.ErpButtonVariant
import snr.keikopos.ui2.components.ErpIconButton
import snr.keikopos.ui2.components.ErpStatusPill
import snr.keikopos.ui2.components.WinUiTextBox

import kotlinx.coroutines.CoroutineScope

/**
 * Most edit states are passed on to the handler factories rather than written here; the date field
 * is the one state this function writes directly. scope is passed to the save action so the
 * suspend callback can run outside composition.
 */
@Composable
internal fun AnimatedVisibilityScope.SpkDetailAnimatedContent(
    item: ProductionOrderEntity,
    riwayatHasil: androidx.compose.runtime.MutableState<List<ProductionResultEntity>>,
    editTahapId: androidx.compose.runtime.MutableState<String?>,
    editHargaTahap: androidx.compose.runtime.MutableState<String>,
    editFeeTahap: androidx.compose.runtime.MutableState<String>,
    editKirimTahap: androidx.compose.runtime.MutableState<String>,
    editAdminTahap: androidx.compose.runtime.MutableState<String>,
    editTglTahap: androidx.compose.runtime.MutableState<String>,
    editFeeManual: androidx.compose.runtime.MutableState<Boolean>,
    batalTerimaTahap: androidx.compose.runtime.MutableState<ProductionResultEntity?>,
    scope: CoroutineScope,
    simpanKoreksiTerima: suspend (ProductionOrderEntity, ProductionResultEntity, Double, Double, String, Double, Double) -> Unit
) {
    Column(Modifier.padding(start = 22.dp, top = 2.dp, bottom = 4.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // With no stages only the placeholder text is shown, so the code below can rely on a
        // non-empty list.
        if (riwayatHasil.value.isEmpty()) {
            Text("Belum ada detail tahap.", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
        } else {
            // Hanya tahap penerimaan terakhir (rowVersion terbesar) yang boleh dibatalkan,
            // jadi tombol batal cuma muncul di tahap itu.
            val idTahapTerakhirKartu = riwayatHasil.value.maxByOrNull { it.rowVersion }?.id
            // The "Tahap n" label comes from list position, not from rowVersion. If the list
            // arrives as rowVersion 3 then 1, the row labelled Tahap 1 is the latest stage and
            // carries the cancel button.
            riwayatHasil.value.forEachIndexed { tIdx, r ->
                Row(
                    Modifier.fillMaxWidth().padding(vertical = 1.dp),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The pills show the list number, the received quantity, the agreed unit price
                    // and the partner fee, each through the shared number or currency formatter.
                    ErpStatusPill("Tahap ${tIdx + 1}", color = MaterialTheme.colorScheme.outline)
                    ErpStatusPill("${formatReportNumber(r.qty)} pcs", color = MaterialTheme.colorScheme.secondary)
                    ErpStatusPill("@${formatCurrency(r.hargaKesepakatan)}", color = MaterialTheme.colorScheme.primary)
                    ErpStatusPill("Fee ${formatCurrency(r.feeRekanan)}", color = MaterialTheme.colorScheme.tertiary)
                    // The weighted spacer pushes the action buttons to the right edge whatever the
                    // pill widths are.
                    Spacer(Modifier.weight(1f))
                    // Correction stays available on COMPLETED orders and is hidden only for
                    // CANCELLED ones.
                    if (item.status != "CANCELLED") {
                        ErpIconButton(
                            icon = Icons.Default.Edit,
                            contentDescription = "Koreksi penerimaan tahap ${tIdx + 1}",
                            onClick = ToggleTahapSelection(r, item, editTahapId, editHargaTahap, editFeeTahap, editKirimTahap, editAdminTahap, editTglTahap, editFeeManual),
                            tooltip = "Koreksi harga/fee penerimaan tahap ini (qty & stok tidak berubah)"
                        )
                    }
                    // Three conditions must all hold for the cancel button: the order is not
                    // COMPLETED, it is not CANCELLED, and this row's id matches the highest
                    // rowVersion. maxByOrNull keeps the first of equal maxima, so when two rows
                    // share the top rowVersion the button goes to the earlier one, unless both
                    // also share its id.
                    if (item.status != "COMPLETED" && item.status != "CANCELLED" && r.id == idTahapTerakhirKartu) {
                        ErpIconButton(
                            icon = Icons.Default.Delete,
                            contentDescription = "Batalkan penerimaan tahap ${tIdx + 1}",
                            onClick = SetBatalTerimaTahap(r, batalTerimaTahap),
                            variant = ErpButtonVariant.DANGER,
                            tooltip = "Batalkan tahap ini: stok barang jadi dikeluarkan lagi + jurnal dibalik (hanya tahap terakhir)"
                        )
                    }
                }
                // A null tanggal is shown as "-" so the line still renders.
                Text("Serah ${formatCurrency(r.nilaiSerah)} • HPP kain ${formatCurrency(r.hppKain)} • HPP/pcs ${formatCurrency(r.hpp)} • ${r.tanggal ?: "-"}", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp)
                // The form opens only under the row whose id equals editTahapId. Because this is a
                // single shared id, at most one form is open when stage ids are distinct.
                if (editTahapId.value == r.id) {
                    // Read when called, after the handler has stored the new price, so the fee
                    // follows the price just typed (not the one of the last composition).
                    val feeOtomatis: () -> String = {
                        // Pakai harga koreksi yang sedang diketik kalau > 0; kalau belum diisi,
                        // pakai harga lama tahap. Ongkir/admin tidak ikut dihitung di sini.
                        val parsedHarga = parseAngka(editHargaTahap.value)
                        val feeOtomatisNilai = parsedHarga.takeIf { it > 0.0 }
                        val grossTahapKartu = feeGrossTahap(feeOtomatisNilai ?: r.hargaKesepakatan, r.qty, r.nilaiSerah)
                        FeeOtomatis(grossTahapKartu)()
                    }
                    // The form column has zero start padding, so it lines up with the row above
                    // it.
                    Column(Modifier.padding(start = 0.dp, top = 2.dp, bottom = 6.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                            // The price handler receives the feeOtomatis lambda, editFeeManual and
                            // the fee buffer, which lets a price edit act on the fee field. The
                            // existing note explains why the lambda reads the price at call time.
                            WinUiTextBox(
                                editHargaTahap.value,
                                OnHargaChanged(feeOtomatis, editHargaTahap, editFeeManual, editFeeTahap),
                                label = "",
                                placeholder = "Harga/pcs",
                                modifier = Modifier.weight(1f).height(CommonUiDimens.controlHeight)
                            )
                            // The shipping handler receives only its own buffer, matching the rule
                            // that shipping takes no part in the automatic fee.
                            WinUiTextBox(editKirimTahap.value, OnKirimChanged(editKirimTahap), label = "", placeholder = "Ongkir", modifier = Modifier.width(104.dp).height(CommonUiDimens.controlHeight))
                            // The admin handler gets the same lambda, manual flag and fee buffer
                            // as the price handler. Note that feeOtomatis itself does not read the
                            // admin value.
                            WinUiTextBox(
                                editAdminTahap.value,
                                OnAdminChanged(feeOtomatis, editAdminTahap, editFeeManual, editFeeTahap),
                                label = "",
                                placeholder = "Admin (potong)",
                                modifier = Modifier.width(112.dp).height(CommonUiDimens.controlHeight)
                            )
                            // Fee kotor sebelum dipotong biaya admin; mengetik di sini menandai fee sebagai manual.
                            WinUiTextBox(editFeeTahap.value, OnFeeChanged(editFeeTahap, editFeeManual), label = "", placeholder = "Fee sblm admin", modifier = Modifier.weight(1f).height(CommonUiDimens.controlHeight))
                            // The date text is stored exactly as typed. Nothing here checks it
                            // against the yyyy-MM-dd placeholder.
                            WinUiTextBox(editTglTahap.value, { editTglTahap.value = it }, label = "", placeholder = "yyyy-MM-dd", modifier = Modifier.weight(1f).height(CommonUiDimens.controlHeight))
                            // The save action receives every edit buffer together with the stage
                            // row, the order, the scope and the suspend callback. It therefore
                            // reads whatever the buffers hold at the moment of the click.
                            ErpIconButton(icon = Icons.Default.Check, contentDescription = "Simpan koreksi tahap ${tIdx + 1}", onClick = SimpanKoreksiAction(
                                r, scope, editHargaTahap, editFeeTahap, editTglTahap, editKirimTahap, editAdminTahap, editTahapId, simpanKoreksiTerima, item,
                            ), tooltip = "Simpan koreksi penerimaan tahap ini")
                            // Cancelling a correction goes only through ClearTahapId on
                            // editTahapId; no other buffer is passed to it.
                            ErpIconButton(icon = Icons.Default.Close, contentDescription = "Batal koreksi", onClick = ClearTahapId(editTahapId), variant = ErpButtonVariant.DANGER, tooltip = "Batal koreksi")
                        }
                        // The preview is rebuilt on every recomposition from the parsed buffers.
                        // For example, fee buffer "15000" next to an old feeRekanan of 12000 shows
                        // the old 12000 beside the new 15000 before anything is saved.
                        Text("Fee lama ${formatCurrency(r.feeRekanan)} → fee baru ${formatCurrency(parseAngka(editFeeTahap.value))} • ongkir ${formatCurrency(parseAngka(editKirimTahap.value))} (memecah fee) • administrasi ${formatCurrency(parseAngka(editAdminTahap.value))} (potongan). Sisa kewajiban ke rekanan langsung ikut berubah.", color = MaterialTheme.colorScheme.tertiary, fontSize = 11.sp)
                    }
                }
            }
        }
    }
}
