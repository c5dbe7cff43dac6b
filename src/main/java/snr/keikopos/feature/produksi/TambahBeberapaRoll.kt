/*
 * Adds several selected units to a production order as material lines in one pass, then reloads
 * the material list and clears the add-material form. Each unit goes through tambahBahanUnitKeSpk
 * with a running index, and the first non-blank code returned can become the order's production
 * code, saved through the repository. The outcome is shown in the snackbar with a matching toast
 * level.
 */
package snr.keikopos.feature.produksi

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.db.entities.ProductionMaterialUseEntity
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.global.ToastLevel
import snr.keikopos.shared.laporan.SumberDataProduksi
import snr.keikopos.shared.repository.ProductionOrderRepository

private suspend fun tambahBeberapaRoll(
    spk: ProductionOrderEntity,
    units: List<BarangUnitEntity>,
    spkRepo: ProductionOrderRepository,
    snackbarHostState: SnackbarHostState,
    labels: ProductionLabels,
    sumberProduksi: SumberDataProduksi,
    materialItems: MutableState<List<ProductionMaterialUseEntity>>,
    serahVal: Double,
    addMatKode: MutableState<String>,
    kodeProduksi: MutableState<String>,
    addMatQty: MutableState<String>,
    addMatNoBatch: MutableState<String>,
    addMatVarianId: MutableState<String?>,
    addMatVarianLabel: MutableState<String>,
    addMatSelectedUnit: MutableState<BarangUnitEntity?>,
    addMatNamaBarang: MutableState<String>,
    addMatSatuanBarang: MutableState<String>,
    addMatHargaSerah: MutableState<String>,
    toastLevel: MutableState<ToastLevel>
) {
    try {
        // True only when tipeProduksi is exactly "TITIP"; the flag is passed unchanged to every
        // add call.
        val titipMode = spk.tipeProduksi == "TITIP"
        // A failed partner lookup just leaves the name empty
        val rekananNamaKirim = spk.rekananId?.let { rid ->
            runCatching { sumberProduksi.namaRekananPerId()[rid] }.getOrNull()
        }
        var kpRoll: String? = null
        // Indices continue after the existing items: with 3 items and 2 units, the units get 3 and
        // 4.
        var idxBaru = materialItems.value.size
        units.forEach { u ->
            val kp = tambahBahanUnitKeSpk(spk.noSpk, spk.lokasi, addMatKode.value, u, idxBaru++, titipMode, rekananNamaKirim, serahVal)
            // Only the first non-blank code is kept; codes returned for later units are ignored.
            if (kpRoll.isNullOrBlank() && !kp.isNullOrBlank()) kpRoll = kp
        }
        // An existing production code is never overwritten; the order is saved only when the code
        // was blank and a unit returned one.
        if (kodeProduksi.value.isBlank() && !kpRoll.isNullOrBlank()) {
            kodeProduksi.value = kpRoll!!
            spkRepo.save(spk.copy(kodeProduksi = kpRoll!!))
        }
        // Replaces the list with a fresh read for this order number instead of appending locally.
        materialItems.value = bahanSpk(sumberProduksi, spk.noSpk)
        addMatKode.value = ""; addMatQty.value = ""; addMatNoBatch.value = ""
        addMatVarianId.value = null; addMatVarianLabel.value = ""
        addMatSelectedUnit.value = null; addMatNamaBarang.value = ""
        addMatSatuanBarang.value = ""; addMatHargaSerah.value = ""
        toastLevel.value = ToastLevel.Success
        snackbarHostState.showSnackbar("${units.size} roll ditambahkan ke ${labels.spk}")
    } catch (e: Exception) {
        // Any exception, even partway through the loop, skips the refresh and form reset, and
        // units added before it are not undone here.
        toastLevel.value = ToastLevel.Danger
        snackbarHostState.showSnackbar("Error: ${e.message}")
    }
}
