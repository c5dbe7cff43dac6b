/*
 * Orders RekananModel values by their nama field in ascending natural order, via compareValues.
 */
package snr.keikopos.feature.produksi

import snr.keikopos.models.RekananModel

internal class RekananByNamaComparator1 :
    Comparator<RekananModel> {
    override fun compare(
        a: RekananModel,
        b: RekananModel,
    ): Int = compareValues(a.nama, b.nama)
}
