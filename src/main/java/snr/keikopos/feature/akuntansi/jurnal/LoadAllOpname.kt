/*
 * Fetches stock opname records for the view model's period; the end date is cut to its first ten
 * characters and given the time 23:59:59.
 */
package snr.keikopos.feature.akuntansi.jurnal

import snr.keikopos.models.StockOpnameModel
import snr.keikopos.shared.laporan.SumberDataMutasiStok

internal suspend fun loadAllOpname(
    sumberMutasi: SumberDataMutasiStok,
    viewModel: ProsesJurnalViewModel
): List<StockOpnameModel> = sumberMutasi.opnamePeriode(
    viewModel.state.startDate,
    viewModel.state.endDate.take(10) + " 23:59:59"
)
