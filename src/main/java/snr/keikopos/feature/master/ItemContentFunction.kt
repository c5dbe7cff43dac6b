/*
 * Maps a list index to whatever contentType returns for the item there.
 */
package snr.keikopos.feature.master

internal class ItemContentFunction(
    private val contentType: (kotlin.Any?) -> kotlin.Any?,
    private val items: List<kotlin.Any?>
) : (Int) -> kotlin.Any? {
    override fun invoke(index: Int): kotlin.Any? = contentType(items[index])
}
