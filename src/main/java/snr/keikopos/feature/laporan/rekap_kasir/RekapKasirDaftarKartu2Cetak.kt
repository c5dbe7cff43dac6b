/*
 * Binds one RSalesDailyUser to onPrint, giving the list card a print action that needs no
 * arguments.
 */
package snr.keikopos.feature.laporan.rekap_kasir

import snr.keikopos.models.RSalesDailyUser

internal class RekapKasirDaftarKartu2Cetak(
    private val onPrint: (RSalesDailyUser) -> Unit,
    private val rekap: RSalesDailyUser
) : () -> Unit {
    override fun invoke() {
        onPrint(rekap)
    }
}
