/*
 * Provides one shared function that ignores its argument and always returns null.
 */
package snr.sollero.global

private data object CommonExposedDropdownItemsNullKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}
