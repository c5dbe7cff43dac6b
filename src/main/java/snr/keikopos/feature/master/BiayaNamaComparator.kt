/*
 * Orders BiayaModel items by nama without regard to case. A null nama compares as an empty string,
 * so it sorts before any non-empty name.
 */
package snr.keikopos.feature.master

import snr.keikopos.models.BiayaModel

class BiayaNamaComparator : Comparator<BiayaModel> {
    override fun compare(a: BiayaModel, b: BiayaModel): Int =
        compareValues(a.nama?.lowercase().orEmpty(), b.nama?.lowercase().orEmpty())
}
