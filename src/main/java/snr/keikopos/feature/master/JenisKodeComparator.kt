/*
 * Orders JenisModel values by kode, ignoring letter case.
 */
package snr.keikopos.feature.master

import snr.keikopos.models.JenisModel

internal class JenisKodeComparator<T> : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int {
        // Throws on any argument that is not a JenisModel.
        val kodeA = (a as JenisModel).kode.lowercase()
        val kodeB = (b as JenisModel).kode.lowercase()
        return compareValues(kodeA, kodeB)
    }
}
