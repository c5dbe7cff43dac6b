/*
 * A content-type function that returns null for every item, so all items share one type.
 */
package snr.keikopos.feature.akuntansi.jurnal

object JurnalNoContentType : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? = null
}
