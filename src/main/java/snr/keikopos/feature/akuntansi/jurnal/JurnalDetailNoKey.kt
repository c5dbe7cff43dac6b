/*
 * A function that ignores its argument and always returns null.
 */
package snr.keikopos.feature.akuntansi.jurnal

@Suppress("UNCHECKED_CAST")
object JurnalDetailNoKey : kotlin.Function1<Any, Unit?> {
    override fun invoke(it: Any): Unit? = null
}
