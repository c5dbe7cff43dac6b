/*
 * Content-type function returning null for every item, so all share one type.
 */
package snr.keikopos.feature.master

object BarangListNullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
