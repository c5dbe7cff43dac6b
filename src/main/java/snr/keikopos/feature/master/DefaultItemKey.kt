/*
 * A key function that returns null for every item, whatever its type.
 */
package snr.keikopos.feature.master

object DefaultItemKey : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
