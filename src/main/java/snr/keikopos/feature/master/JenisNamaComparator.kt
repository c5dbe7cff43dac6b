package snr.keikopos.feature.master

import snr.keikopos.models.JenisModel

/**
 * Orders by nama ignoring case, so an item with no name sorts before any named one.
 */
internal class JenisNamaComparator<T> : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int {
        // A missing name sorts as an empty string
        val namaA = (a as JenisModel).nama?.lowercase() ?: ""
        val namaB = (b as JenisModel).nama?.lowercase() ?: ""
        return compareValues(namaA, namaB)
    }
}
