/*
 * A key or content-type function that ignores its argument and always returns null.
 */
package snr.keikopos.feature.tools

data object CekJurnalNullKey : (Any) -> Any? {
    override fun invoke(data: Any): Any? = null
}
