package snr.keikopos.feature.sections

import androidx.compose.runtime.MutableState
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.dao.StockVarianDiscrepancy
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.global.formatInputNumber

/**
 * Distribusi manual: muat varian barang, isi nilai awal dari stok tiap varian,
 * lalu tampilkan dialog. Tidak ada varian → dialog tidak dibuka.
 */
internal suspend fun loadManualDistVarian(
    item: StockVarianDiscrepancy,
    manualDistVarianList: MutableState<List<BarangVarianEntity>>,
    manualDistValues: MutableState<Map<String, String>>,
    showManualDistDialog: MutableState<Boolean>,
) {
    // A load failure is treated like having no variants, so the dialog simply stays closed.
    val varians = try {
        DatabaseHelper.sumberDataStok.varianBarang(item.kode)
    } catch (e: Exception) {
        e.printStackTrace()
        emptyList()
    }
    // The list, values and dialog flag stay untouched, so earlier state remains.
    if (varians.isEmpty()) return
    manualDistVarianList.value = varians
    // Keys are variant ids, so duplicate ids keep only the last variant's stock.
    manualDistValues.value = varians.associate { it.id to formatInputNumber(it.stok) }
    showManualDistDialog.value = true
}
