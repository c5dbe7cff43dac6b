/*
 * Loads expedition payments from startDate to the end date at 23:59:59.
 */
package snr.keikopos.feature.akuntansi.jurnal

internal suspend fun ProsesJurnalViewModel.ambilBayarExpedisi() =
    repositorySwitcher.sumberDataLaporan.bayarExpedisiPeriode(
        state.startDate, state.endDate.take(10) + " 23:59:59")
