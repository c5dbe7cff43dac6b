/*
 * Renders the material-usage list for one production order as a compact block, with a summary
 * header and one row per material line. Each row can be switched into an inline editor for its own
 * serah price. The editor is driven by two shared states: an id that marks which single line is in
 * edit mode, and one text value that the editor reads. Every render reads the current state
 * values, so a change to any of them redraws the block. Saving and cancelling are handed off to
 * separate action objects that receive the states and repositories this class holds.
 */
package snr.keikopos.feature.produksi

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlinx.coroutines.CoroutineScope

import snr.keikopos.db.entities.ProductionMaterialUseEntity
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.feature.laporan.generator.formatReportNumber
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatCurrency
import snr.keikopos.shared.laporan.SumberDataProduksi
import snr.keikopos.shared.repository.ProductionOrderRepository
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.theme.KeikoTheme
import snr.keikopos.ui2.components.ErpButtonVariant
import snr.keikopos.ui2.components.ErpIconButton
import snr.keikopos.ui2.components.ErpStatusPill
import snr.keikopos.ui2.components.WinUiTextBox

/**
 * Only bahanItemsState, bahanNamaMapState and the two editing states are read during rendering.
 * The other constructor values (scope, repositories, item, loadData, snackbar, materialItemsState,
 * toastLevelState) are passed straight into the save action. Because the states are MutableState
 * objects owned by the caller, changes made elsewhere show up here on the next recomposition.
 */
internal class SPKListAnimatedContent(private val bahanItemsState: MutableState<List<ProductionMaterialUseEntity>>, private val bahanNamaMapState: MutableState<Map<String, String>>, private val editingSerahIdState: MutableState<String?>, private val editingSerahValueState: MutableState<String>, private val scope: CoroutineScope, private val repositorySwitcher: RepositorySwitcher, private val sumberProduksi: SumberDataProduksi, private val item: ProductionOrderEntity, private val spkRepo: ProductionOrderRepository, private val loadData: suspend () -> Unit, private val snackbarHostState: SnackbarHostState, private val materialItemsState: MutableState<List<ProductionMaterialUseEntity>>, private val toastLevelState: MutableState<ToastLevel>) {
    /**
     * Declared as an operator invoke, so an instance is called like a composable function with the
     * animated-visibility scope.
     */
    @Composable
    operator fun invoke(animatedVisibilityScope: AnimatedVisibilityScope) {
        Column(modifier = Modifier.padding(start = 22.dp, top = 2.dp, bottom = 4.dp)) {
            // With an empty list, the placeholder text replaces the summary header and the rows.
            if (bahanItemsState.value.isEmpty()) {
                Text(text = "Belum ada bahan.", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp)
            } else {
                // Summary figures for the header row
                val totalQtyBahan = bahanItemsState.value.sumOf { it.qty }
                // Only lines with a unitId count as rolls. For example, three lines where two have
                // a unitId give "3 bahan • 2 roll".
                val totalUnitBahan = bahanItemsState.value.count { it.unitId != null }
                // Lines with a serah price of zero or less add nothing to the total. For example,
                // qty 2 at 5000 plus qty 3 at 0 gives 10000.
                val totalSerahBahan = bahanItemsState.value.sumOf { if (it.hargaSerah > 0) it.qty * it.hargaSerah else 0.0 }
                Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 4.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    Text(text = buildString {
                        append("${bahanItemsState.value.size} bahan")
                        // The roll segment is left out when no line has a unitId, so the label
                        // reads "N bahan • Total: …".
                        if (totalUnitBahan > 0) append(" • $totalUnitBahan roll")
                        append(" • Total: ${formatReportNumber(totalQtyBahan)}")
                    }, modifier = Modifier.weight(1f), fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                    // The serah total appears only when at least one line has a positive serah
                    // price.
                    if (totalSerahBahan > 0.0) Text(text = "Serah: ${formatCurrency(totalSerahBahan)}", color = MaterialTheme.colorScheme.primary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
                HorizontalDivider(modifier = Modifier.padding(horizontal = 4.dp))
                for (m in bahanItemsState.value) {
                    Column(modifier = Modifier.fillMaxWidth()) {
                        Row(modifier = Modifier.fillMaxWidth().padding(vertical = 1.dp), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically) {
                            ErpStatusPill(m.kodeBahan, color = MaterialTheme.colorScheme.outline, tooltip = "Kode bahan/barang yang dipakai SPK ini.")
                            // A code with no entry in the name map shows blank text, but its row
                            // still renders.
                            val namaBahan = bahanNamaMapState.value.get(m.kodeBahan).orEmpty()
                            Text(text = namaBahan, maxLines = 1, overflow = TextOverflow.Ellipsis, fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.weight(1f))
                            // The same qty pill is used for both kinds of line. Only the tooltip
                            // shows whether the number is a roll length or a plain quantity.
                            ErpStatusPill("x${m.qty}", color = MaterialTheme.colorScheme.primary, tooltip = if (m.unitId != null) "Panjang roll yang dipakai (yard/meter)." else "Jumlah bahan yang dipakai.")
                            if (m.noBatch != null) ErpStatusPill(text = "Batch: ${m.noBatch}", color = MaterialTheme.colorScheme.secondary, tooltip = "Nomor batch bahan ini (untuk penelusuran mutu/expired).")
                            if (m.varianId != null) ErpStatusPill(text = "Varian", color = MaterialTheme.colorScheme.tertiary, tooltip = "Bahan ini memakai varian tertentu (ukuran/warna).")
                            if (m.unitId != null) ErpStatusPill(text = "Unit", color = KeikoTheme.extraColors.success, tooltip = "Baris ini terikat satu roll/unit fisik — panjang kirim vs kembali dan susutnya bisa dilacak per unit.")
                            // The per-unit price pill is hidden while this line's editor is open
                            // and when the price is not positive.
                            if (editingSerahIdState.value != m.id && m.hargaSerah > 0) {
                                ErpStatusPill("@${formatCurrency(m.hargaSerah)}", color = MaterialTheme.colorScheme.primary, tooltip = "Harga serah per satuan (nilai Nota Titip) khusus baris/roll ini.")
                            }
                            // Only the line whose id equals editingSerahIdState loses its edit
                            // button. All other lines keep theirs.
                            if (editingSerahIdState.value != m.id) {
                                ErpIconButton(icon = Icons.Default.Edit, contentDescription = "Ubah harga serah baris ini", onClick = editHargaSerahAction(m, editingSerahIdState, editingSerahValueState), tooltip = "Ubah harga serah BARIS INI saja (roll lain dengan kode ${m.kodeBahan} tidak ikut berubah)")
                            }
                        }
                        // editingSerahIdState holds one id, so at most one line shows this editor
                        // at a time.
                        if (editingSerahIdState.value == m.id) {
                            Row(modifier = Modifier.fillMaxWidth().padding(start = 4.dp, top = 2.dp, end = 4.dp, bottom = 6.dp), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                                // The label shows whether the price applies to a single roll (the
                                // line has a unitId) or to the whole line.
                                Text(text = "Harga serah ${m.kodeBahan}${if (m.unitId != null) " (roll ini)" else " (baris ini)"}", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp, modifier = Modifier.weight(1f))
                                // All lines share editingSerahValueState. The box shows whatever
                                // text is in it for whichever line is being edited.
                                WinUiTextBox(value = editingSerahValueState.value, onValueChange = serahValueChangeAction(editingSerahValueState), placeholder = "", label = "Harga", modifier = Modifier.width(150.dp).height(CommonUiDimens.controlHeight))
                                // A new save action is built on each recomposition with the
                                // current row and every dependency it needs. What it writes and
                                // reloads is decided inside SpkSerahSaveAction.
                                ErpIconButton(icon = Icons.Default.Check, contentDescription = "Simpan harga serah baris ini", onClick = SpkSerahSaveAction(m, scope, editingSerahValueState, editingSerahIdState, repositorySwitcher, item, spkRepo, loadData, snackbarHostState, sumberProduksi, materialItemsState, toastLevelState), tooltip = "Simpan harga serah baris/roll ini")
                                // Cancel receives only the edit-id state. It does not receive the
                                // typed text or any repository.
                                ErpIconButton(icon = Icons.Default.Close, contentDescription = "Batal ubah harga serah", onClick = SpkSerahCancelAction(editingSerahIdState), variant = ErpButtonVariant.DANGER, tooltip = "Batal ubah harga serah")
                            }
                        }
                    }
                }
            }
        }
    }
}
