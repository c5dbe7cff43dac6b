/*
 * Orders LokasiModel values by kode, ignoring letter case.
 */
package snr.keikopos.feature.master

import snr.keikopos.models.LokasiModel

class LokasiKodeComparator <T> : Comparator<LokasiModel> {
    /**
     * Because both sides are lowercased first, "A1" and "a1" compare equal (0).
     */
    override fun compare(a: LokasiModel, b: LokasiModel): Int = compareValues(a.kode.lowercase(), b.kode.lowercase())
}
