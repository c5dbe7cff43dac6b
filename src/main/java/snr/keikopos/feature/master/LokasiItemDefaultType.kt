/*
 * Default type function that returns null for every item, whatever the item is.
 */
package snr.keikopos.feature.master

object LokasiItemDefaultType : (Any?) -> Void? {
    override fun invoke(item: Any?): Void? = null
}
