/*
 * Maps a lazy-list index to the content type of items[index]; an index outside items throws.
 */
package snr.keikopos.feature.laporan.rekap_kasir

internal class RekapKasirDaftarKartuListContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
