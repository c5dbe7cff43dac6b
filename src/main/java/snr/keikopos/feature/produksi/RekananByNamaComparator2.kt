/*
 * Applies the same nama ordering as the internal comparator, but visible only in this file.
 */
package snr.keikopos.feature.produksi

import snr.keikopos.models.RekananModel

private class RekananByNamaComparator2 :
    Comparator<RekananModel> {
    override fun compare(a: RekananModel, b: RekananModel) = compareValues(a.nama, b.nama)
}
