/*
 * Key function that returns null for every item, so grid items get no explicit key.
 */
package snr.keikopos.feature.laporan.rekap_kasir

internal object RekapKasirDaftarKartuGridDefaultKey : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
