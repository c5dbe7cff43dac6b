/*
 * A per-item function that ignores its argument and returns null for every item.
 */
package snr.keikopos.feature.akuntansi.jurnal

internal object JurnalReportItemNoKey : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}
