/*
 * Binds one RSalesDailyUser to the onPrint callback, so a card's print action needs no arguments.
 */
package snr.keikopos.feature.laporan.rekap_kasir

import snr.keikopos.models.RSalesDailyUser

internal class RekapKasirDaftarKartu1Cetak(
    private val onPrint: (RSalesDailyUser) -> Unit,
    private val rekap: RSalesDailyUser
) : () -> Unit {
    override fun invoke() {
        onPrint(rekap)
    }
}
