/*
 * Binds one RSalesDailyUser to onKomponenClick, so the list card passes only the component key and
 * the record is added on invoke.
 */
package snr.keikopos.feature.laporan.rekap_kasir

import snr.keikopos.models.RSalesDailyUser

internal class RekapKasirDaftarKartu2Komponen(
    private val onKomponenClick: (RSalesDailyUser, String) -> Unit,
    private val rekap: RSalesDailyUser
) : (String) -> Unit {
    override fun invoke(kunci: String) {
        onKomponenClick(rekap, kunci)
    }
}
