/*
 * Returns null for every item, whatever its value or type.
 */
package snr.keikopos.feature.master

internal object NullKeyFunction : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
