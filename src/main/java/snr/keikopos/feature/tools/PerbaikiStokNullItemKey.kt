/*
 * Key function that returns null for every item, so no item gets an explicit key.
 */
package snr.keikopos.feature.tools

object PerbaikiStokNullItemKey : Function1<Any, Nothing?> {
    override fun invoke(it: Any): Nothing? = null
}
