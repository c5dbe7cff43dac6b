/*
 * Key function that ignores its argument and returns null for every item.
 */
package snr.keikopos.feature.tools

object PeriodItemsNullKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
