/*
 * Turns a content-type function over strings into a lookup by list index.
 */
package snr.keikopos.feature.shared

internal class CariMopulPriceContentType(
    private val contentType: (String) -> Any?,
    private val items: List<String>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
