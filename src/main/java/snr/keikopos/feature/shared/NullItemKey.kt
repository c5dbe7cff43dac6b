/*
 * Key function that ignores its item and always returns null.
 */
package snr.keikopos.feature.shared

internal val NullItemKey: (item: Any?) -> Nothing? = { null }
