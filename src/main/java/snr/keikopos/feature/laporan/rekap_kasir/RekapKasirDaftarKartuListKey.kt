/*
 * Maps a lazy-list index to key(items[index]); an index outside items throws.
 */
package snr.keikopos.feature.laporan.rekap_kasir

internal class RekapKasirDaftarKartuListKey(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
