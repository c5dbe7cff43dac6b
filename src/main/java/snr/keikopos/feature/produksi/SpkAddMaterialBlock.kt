/*
 * Builds the add-material action for a production order form and stores it in addMatTambahBlock,
 * so nothing runs until the UI calls that stored lambda. The lambda reads the quantity and item
 * code from shared form state. If the item has units but none is chosen, it opens the unit sheet
 * instead of saving. Otherwise it starts a coroutine in the receiver scope and hands every form
 * state to addMaterialFromForm.
 */
package snr.keikopos.feature.produksi

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.db.entities.ProductionMaterialUseEntity
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.global.ToastLevel
import snr.keikopos.shared.laporan.SumberDataProduksi
import snr.keikopos.shared.repository.ProductionOrderRepository

fun CoroutineScope.spkAddMaterialBlock(
    addMatQty: MutableState<String>,
    addMatKode: MutableState<String>,
    addMatUnitList: MutableState<List<BarangUnitEntity>>,
    addMatSelectedUnit: MutableState<BarangUnitEntity?>,
    showMatUnitSheet: MutableState<Boolean>,
    snackbarHostState: SnackbarHostState,
    focusQty: FocusRequester,
    addMatNoBatch: MutableState<String>,
    addMatHargaSerah: MutableState<String>,
    editMaterialItem: MutableState<ProductionOrderEntity?>,
    addMatVarianId: MutableState<String>,
    materialItems: MutableState<List<ProductionMaterialUseEntity>>,
    sumberProduksi: SumberDataProduksi,
    kodeProduksi: MutableState<String>,
    spkRepo: ProductionOrderRepository,
    addMatVarianLabel: MutableState<String>,
    addMatNamaBarang: MutableState<String>,
    addMatSatuanBarang: MutableState<String>,
    toastLevel: MutableState<ToastLevel>,
    addMatTambahBlock: MutableState<() -> Unit>,
) {
    // The lambda is stored rather than run, and it keeps references to these MutableState objects,
    // so each call sees their current values.
    addMatTambahBlock.value = {
        val qty = addMatQty.value.toDoubleOrNull()
        if (qty != null && addMatKode.value.isNotBlank()) {
            // A unit must be picked only when a unit list exists; with an empty list the save goes
            // ahead with a null selected unit.
            if (addMatUnitList.value.isNotEmpty() && addMatSelectedUnit.value == null) {
                // satuan belum dipilih: tampilkan pilihan satuan dulu
                showMatUnitSheet.value = true
            } else {
                // The save runs asynchronously, so the lambda returns before addMaterialFromForm
                // finishes.
                launch {
                    // Both the parsed qty and the raw addMatQty state are passed.
                    addMaterialFromForm(
                        qty            = qty,
                        snackbarHostState = snackbarHostState,
                        focusQty       = focusQty,
                        addMatNoBatch  = addMatNoBatch,
                        addMatHargaSerah = addMatHargaSerah,
                        editMaterialItem = editMaterialItem,
                        addMatKode     = addMatKode,
                        addMatVarianId = addMatVarianId,
                        addMatSelectedUnit = addMatSelectedUnit,
                        materialItems  = materialItems,
                        sumberProduksi = sumberProduksi,
                        kodeProduksi   = kodeProduksi,
                        spkRepo        = spkRepo,
                        addMatQty      = addMatQty,
                        addMatVarianLabel = addMatVarianLabel,
                        addMatNamaBarang  = addMatNamaBarang,
                        addMatSatuanBarang = addMatSatuanBarang,
                        toastLevel = toastLevel,
                    )
                }
            }
        }
    }
}
