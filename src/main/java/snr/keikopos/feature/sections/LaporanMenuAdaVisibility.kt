/*
 * Sets two Compose state flags from LaporanSectionVisibility checks: adaUnit first, then
 * adaProduksi, each from its own suspending query.
 */
package snr.keikopos.feature.sections

import androidx.compose.runtime.MutableState
import snr.keikopos.feature.laporan.LaporanSectionVisibility

internal suspend fun laporanMenuAdaVisibility(
    adaUnit: MutableState<Boolean>,
    adaProduksi: MutableState<Boolean>,
) {
    adaUnit.value = LaporanSectionVisibility.adaDataBarangUnit()
    adaProduksi.value = LaporanSectionVisibility.adaDataProduksi()
}
